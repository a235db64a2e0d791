/*
 * Turns each incoming data message into a system notification, filtered by switches kept in the
 * "notifications" preferences file that the Notification settings screen writes. onMessageReceived
 * hands the message to showNotification. That method reads title, message and symbol from the data
 * payload and checks the symbol's switch (default on) and "hide_all" (default off). It then builds
 * a notification that opens MainActivity when tapped. Sound and vibration are added only when
 * their own switches, each defaulting to on, are true.
 */
package st.obrotro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mx.obrotro.MainActivity;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage);
    }

    private void showNotification(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get("message");
        String title = remoteMessage.getData().get("title");
        String symbol = remoteMessage.getData().get("symbol");
        boolean state = get_currency_state(symbol, true);
        boolean hide_all = get_currency_state("hide_all", false);
        boolean sound_state = get_currency_state("sound", true);
        boolean vibration = get_currency_state("vibration", true);

        // A message is shown only when its symbol's switch is on and hide_all is off; in any other
        // case it is dropped with nothing logged.
        if (state == true && hide_all == false) {
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, which each new notification updates in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setAutoCancel(true)
                    .setGroupSummary(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setLargeIcon(icon)
                    .setColor(Color.BLACK)
                    .setContentIntent(pendingIntent);

            // Lollipop and later get a dedicated small icon drawable; older versions reuse the
            // launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.logo_lolipop_not);
            } else
                builder.setSmallIcon(R.mipmap.ic_launcher);
            if (sound_state == true) {
                builder.setSound(sound);
            }
            if (vibration == true) {
                // setDefaults replaces the default flags with vibration only, so the default sound
                // and lights are not added through defaults.
                builder.setDefaults(android.app.Notification.DEFAULT_VIBRATE);
            }
            builder.setLights(Color.YELLOW, 1000, 300);

            Date now = new Date();
            // The id is day, hour, minute and second as digits, e.g. the 31st at 23:59:58 gives
            // 31235958, which fits in an int. Messages in different seconds get separate
            // notifications, but two in the same second share an id, and the later replaces the
            // earlier.
            int id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());
        }

    }

    /**
     * Reads a boolean from the "notifications" file under the given key and returns dflt when the
     * key was never saved. Symbol switches and the hide_all, sound and vibration flags share this
     * one key space.
     */
    private boolean get_currency_state(String symbol, boolean dflt) {
        SharedPreferences reg_app = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        return reg_app.getBoolean(symbol, dflt);

    }
}
