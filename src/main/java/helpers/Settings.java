/*
 * Adds store actions to the shared preferences. The app's store page is opened for rating or sent
 * as plain text for sharing, and whether ads show follows MainActivity's static paid flag.
 */
package helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import mx.obrotro.MainActivity;

/**
 * The app's settings and its store actions.
 */
public class Settings extends PrefHelper {
    public Settings(Activity activity) {
        super(activity);
    }

    /**
     * Passes straight to getPref, so an unset key returns an empty string, never null.
     */
    public String getString(String key) {
        return getPref(key);
    }

    /**
     * Reads the flag that PurchaseManager sets when it saves a purchase.
     */
    public boolean shouldShowAds() {
        return !MainActivity.isPaidUser;
    }

    /** The app's page in the store. */
    public void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity))));
    }

    public void shareApp(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, storeLink(activity));
        activity.startActivity(Intent.createChooser(send, "Share With"));
    }

    /**
     * Built from the running package's name, so the same link serves both rating and sharing.
     */
    private static String storeLink(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }
}
