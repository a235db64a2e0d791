/*
 * Stand-in for the AdColony ad SDK: configure keeps the app id and zones it is given.
 */
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    private static String appId;
    private static String[] zoneIds;

    public static boolean configure(Activity activity, String id, String... zones) {
        appId = id;
        zoneIds = zones;
        return true;
    }
}
