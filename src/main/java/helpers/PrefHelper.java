package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

/**
 * The app's preferences. One file, "ring_save", holds every shared key (the theme that the page's
 * changeLayout writes is there too).
 */
public class PrefHelper {
    public static final String PREFS = "ring_save";
    /** Shortest time between two interstitials. */
    static final long AD_GAP_MS = 60000;

    protected final Context context;
    protected final SharedPreferences prefs;

    public PrefHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** An empty string when the key was never set. */
    public String getPref(String key) {
        return prefs.getString(key, "");
    }

    public void setPref(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void saveDefaults() {
        if (!prefs.contains("theme")) {
            prefs.edit().putString("theme", "theme_white").apply();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getThemeName() {
        return prefs.getString("theme", "theme_white");
    }

    /** A dialog with title and text, shown on the UI thread (the page's bridge calls from another). */
    public void showMessage(final String title, final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /** Opens the link outside the app; the description names the chooser. */
    public void openLink(String url, String description) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(Intent.createChooser(intent, description));
    }

    /** At most one interstitial every AD_GAP_MS: true, and the time kept, once the gap has passed. */
    public boolean isAdEligible() {
        long now = System.currentTimeMillis();
        if (prefs.contains("last_ad_time") && now - prefs.getLong("last_ad_time", 0) < AD_GAP_MS) {
            return false;
        }
        prefs.edit().putLong("last_ad_time", now).apply();
        return true;
    }

    /** Counts each event under its name. */
    public void logEvent(String event) {
        Log.i("Event", event);
        prefs.edit().putInt("event_" + event, prefs.getInt("event_" + event, 0) + 1).apply();
    }
}
