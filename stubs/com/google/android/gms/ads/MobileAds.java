/*
 * Stand-in for the Google Mobile Ads SDK entry point (the ad service is not rebuilt here).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
