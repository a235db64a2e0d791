package settings;

import android.content.Context;

import helpers.PrefHelper;

/**
 * Ad settings and ad events, kept in the app's preferences.
 */
public class ConfigStore extends PrefHelper {
    public ConfigStore(Context context) {
        super(context);
    }

    /** Never null: an empty string when unset. */
    public String getValue(String key) {
        return getPref(key);
    }

    public void recordClick() {
        prefs.edit().putInt("ad_clicks", prefs.getInt("ad_clicks", 0) + 1).apply();
    }
}
