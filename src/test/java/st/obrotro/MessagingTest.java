/*
 * Calls the app's own messaging, instance id and token registration handlers directly and checks
 * what each leaves behind. For messages that is posted notifications, for a token refresh a logged
 * topic subscription, and for registration a POST to a local mock server plus a stored id.
 * Messages are filtered by the same notifications preferences file, with symbol keys and hide_all,
 * that NotificationTest's screen writes.
 */
package st.obrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The handlers of the other version: st's messaging and instance id services, and RegisterToken. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns every notification posted so far, not only this message's, so a later check must
     * cancel the earlier ones first.
     */
    private List<Notification> receive(String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "GBPUSD sell");
        data.put("message", "Entry 1.2700");
        data.put("symbol", symbol);
        // FirebaseMessagingService resolves to this package's class, not the library's, because no
        // import names it.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messagePostsUnlessItsSymbolIsOffOrAllAreHidden() {
        SharedPreferences settings = app.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        settings.edit().putBoolean("EURUSD", false).commit();
        // EURUSD saved as false is blocked, while GBPUSD has no saved value and still posts.
        assertTrue(receive("EURUSD").isEmpty());
        assertEquals("GBPUSD sell", receive("GBPUSD").get(0).extras.getString(Notification.EXTRA_TITLE));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        settings.edit().putBoolean("hide_all", true).commit();
        // hide_all blocks even a symbol that posted a moment before.
        assertTrue(receive("GBPUSD").isEmpty());
    }

    @Test
    public void tokenRefreshSubscribesTheTopic() {
        // Cleared so that get(0) below is the line this refresh logs.
        ShadowLog.clear();
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals("subscribed: rignsignals", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }

    @Test
    public void registerPostsTheTokenStoresTheIdAndThenSendsNothing() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"response\": 42}"));
        server.start();
        // Points tokens_url at the mock server, which the request asserted below must reach.
        System.setProperty("tokens_url", server.url("/ringsignal/tokens").toString());
        try {
            new RegisterToken().register(app);
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("token=" + FirebaseInstanceId.getInstance().getToken() + "&appid=st.obrotro",
                    request.getBody().readUtf8());
            SharedPreferences registration = app.getSharedPreferences("reg_app", Context.MODE_PRIVATE);
            // The id arrives only after the response, so this polls up to 100 × 50 ms = 5 s and
            // reads 0 as not yet stored.
            for (int i = 0; i < 100 && registration.getInt("reg_id", 0) == 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(42, registration.getInt("reg_id", 0));

            // With reg_id stored, a second register sends nothing within a second, so takeRequest
            // returns null.
            new RegisterToken().register(app);
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("tokens_url");
            server.shutdown();
        }
    }
}
