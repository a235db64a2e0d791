package st.obrotro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import helpers.PrefHelper;

/**
 * The mega menu's and the notification screen's actions; store, share and message are the app's
 * own (helpers.Settings, helpers.PrefHelper).
 */
public class MyLib {
    public void open_app_in_playstore(Activity activity) {
        new helpers.Settings(activity).rateApp(activity);
    }

    public void share_app(Activity activity) {
        new helpers.Settings(activity).shareApp(activity);
    }

    public void show_message(Context context, String message, String title) {
        new PrefHelper(context).showMessage(title, message);
    }

    /** The system's notification settings for this app. */
    public void open_notification_setting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }
}
