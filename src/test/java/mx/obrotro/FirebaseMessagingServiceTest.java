/*
 * Robolectric tests for the push message service. receive posts a data message with a title, text
 * and symbol and returns every notification shown. The service's behaviour is driven by the
 * "notifications" preferences: a per-symbol switch, hide_all, and sound and vibration, which
 * select one of four channels. A new token must log a topic subscription.
 */
package mx.obrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
    /**
     * The service reads its switches from this file, keyed by symbol name and by "hide_all",
     * "sound" and "vibration".
     */
    private final SharedPreferences settings = app.getSharedPreferences("notifications", Context.MODE_PRIVATE);

    private List<Notification> receive(String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "EURUSD buy");
        data.put("message", "Entry 1.0850");
        data.put("symbol", symbol);
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String channelWith(boolean sound, boolean vibration) {
        // commit rather than apply, so the values are written before the service reads them in the
        // same thread.
        settings.edit().putBoolean("sound", sound).putBoolean("vibration", vibration).commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll clears earlier posts, so index 0 is the notification from this message.
        return receive("EURUSD").get(0).getChannelId();
    }

    @Test
    public void messageForASwitchedOnSymbolPostsItsTitleAndText() {
        Notification posted = receive("EURUSD").get(0);
        assertEquals("EURUSD buy", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Entry 1.0850", posted.extras.getString(Notification.EXTRA_TEXT));
        // With no switches saved, the symbol counts as on, and sound and vibration both map to
        // channel "1".
        assertEquals("1", posted.getChannelId());
    }

    @Test
    public void channelFollowsSoundAndVibration() {
        assertEquals("1", channelWith(true, true));
        assertEquals("2", channelWith(false, true));
        assertEquals("3", channelWith(true, false));
        // Channel ids follow the pair: both on "1", sound off "2", vibration off "3", both off
        // "4". The silent channel is created with low importance.
        assertEquals("4", channelWith(false, false));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("4").getImportance());
    }

    @Test
    public void switchedOffSymbolOrHideAllPostsNothing() {
        settings.edit().putBoolean("EURUSD", false).commit();
        assertTrue(receive("EURUSD").isEmpty());
        // hide_all blocks every symbol, shown here with a symbol that has no switch of its own.
        settings.edit().putBoolean("hide_all", true).commit();
        assertTrue(receive("GBPUSD").isEmpty());
    }

    @Test
    public void newTokenSubscribesTheTopic() {
        ShadowLog.clear();
        service.onNewToken("token-2");
        // The topic name is logged exactly as the service subscribes it.
        assertEquals("subscribed: rignsignals", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }
}
