/*
 * Turns each incoming data message into a system notification unless the user's saved preferences
 * hide it. onMessageReceived hands the message to showNotification. That method reads the message,
 * title and symbol fields and checks the per-symbol, hide_all, sound and vibration flags in the
 * "notifications" preferences. It then picks one of four channels from the sound and vibration
 * pair and posts under a time-based id. On Android O and later the channel is created again on
 * every post, so its settings follow the current flags. onNewToken keeps the app subscribed to the
 * signal topic whenever a new token is issued.
 */
package mx.obrotro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import st.obrotro.R;

/**
 * Clase Firebase Messaging service para manejar las notificaciones.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {


    /**
     * Suscribe la app al tema de señales.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FirebaseMessaging fbm = FirebaseMessaging.getInstance();
        // Runs for each new registration token, so the topic subscription is renewed along with
        // it; MainActivity subscribes to the same topic string at startup.
        fbm.subscribeToTopic("rignsignals");
    }

    /**
     * Método de leer las preferencias de las notificaciones y obtener su estado on/off
     * @param key para obtener el estado actual de la notificación
     * @param defaultValue valor por defecto si la notificación no ha sido guardada.
     * @return obtener el estado de la notificación on/off.
     */
    private boolean getBooleanPref(String key, boolean defaultValue) {
        // Reads from the private "notifications" preferences file; a key that was never saved
        // yields defaultValue, so a symbol with no stored choice is shown.
        return getSharedPreferences("notifications", MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Método para crear una notificación.
     * @param message objeto con la informacion recibida desde fb
     */
    private void showNotification(RemoteMessage message) {
        try {

            String msg = message.getData().get("message");
            String title = message.getData().get("title");
            String symbol = message.getData().get("symbol");

            // The symbol from the payload doubles as a preference key, so switching a symbol off
            // hides only its own messages, while hide_all hides every message.
            boolean showNotif = getBooleanPref(symbol, true);
            boolean hideAll = getBooleanPref("hide_all", false);
            boolean sound = getBooleanPref("sound", true);
            boolean vibration = getBooleanPref("vibration", true);

            // A suppressed message posts nothing and creates no channel.
            if (!showNotif || hideAll) {
                // notification suppressed
            }

            else {
                String channel_id = "1";
                String message_channel = "";

                // Each sound and vibration pair gets its own channel id; for example, sound off
                // with vibration on gives "2". Separate ids are needed because the system keeps a
                // channel's sound and vibration as first created.
                if (sound && vibration) {
                    channel_id = "1";
                    message_channel = "Notification channel 1";

                } else if (!sound && vibration) {
                    channel_id = "2";
                    message_channel = "Notification channel 2";

                } else if (sound && !vibration) {
                    channel_id = "3";
                    message_channel = "Notification channel 3";

                } else if (!sound && !vibration) {
                    channel_id = "4";
                    message_channel = "Notification channel 4";

                }

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


                NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from API 26 on; without sound the channel gets low
                // importance, so its notifications post silently.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    if (sound) {
                        importance = NotificationManager.IMPORTANCE_DEFAULT;
                    } else {
                        importance = NotificationManager.IMPORTANCE_LOW;
                    }

                    NotificationChannel mChannel = new NotificationChannel(channel_id, message_channel, importance);
                    // Configure the notification channel.
                    mChannel.setDescription("Buy/sell signals notifications");

                    mChannel.enableLights(true);
                    // Sets the notification light color for notifications posted to this
                    // channel, if the device supports this feature.
                    mChannel.setLightColor(Color.RED);

                    if (vibration) {
                        // The pattern is in milliseconds: start at once, vibrate 1000, pause 500,
                        // vibrate 1000.
                        mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        mChannel.enableVibration(true);
                    } else {
                        mChannel.enableVibration(false);
                    }

                    if (sound) {
                        mChannel.setSound(soundUri, new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build());
                    } else {
                        // A null sound makes the channel silent rather than falling back to a
                        // default sound.
                        mChannel.setSound(null, null);
                    }


                    mNotifyMgr.createNotificationChannel(mChannel);
                }


                Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent that opens MainActivity. CLEAR_TOP returns to an existing instance
                // in the task instead of stacking a new one on top.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel_id)
                        .setAutoCancel(true)
                        .setGroupSummary(true)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setLargeIcon(bitMap)
                        .setColor(Color.BLACK)
                        .setContentIntent(pendingIntent);


                // Below API 21 the launcher icon serves as the small icon.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R.drawable.logo_lolipop_not);
                } else {
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                }

                // The builder's sound, vibration and lights take effect only below API 26; from
                // API 26 on, the channel settings above govern these instead.
                if (sound) {
                    mBuilder.setSound(soundUri);
                }

                if (vibration) {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                }

                mBuilder.setLights(Color.YELLOW, 1000, 300);


                // The id packs day, hour, minute and second into one number and adds 0 to 98. For
                // example, the 7th at 14:05:09 gives 7140509 plus the random part, so messages in
                // different seconds do not share an id. The largest value, 31235959 plus 98, fits
                // in an int.
                Date now = new Date();
                DateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
                String formatedDate = dateFormat.format(now);
                int notif_id = Integer.parseInt(formatedDate);
                Random r = new Random();
                notif_id += r.nextInt(99);
                mNotifyMgr.notify(notif_id, mBuilder.build());

            }

        } catch (Exception e) {
            // Any exception while building or posting the notification is logged, and that message
            // is dropped.
            Log.e("QWE", "Notification not shown", e);
        }
    }

    /**
     * override de obtener la información del mensaje recibido..
     *
     * @param remoteMessage envolvente de firebase messaging con información desde el servidor.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every message goes through showNotification, which catches and logs all exceptions, so a
        // failing message posts nothing.
        showNotification(remoteMessage);
    }
}
