/*
 * Robolectric tests for MainActivity's start-up and navigation. Tests drive time with idle, which
 * runs main-looper tasks due within the given milliseconds, and read state through destination and
 * started. They cover the splash delay, language choice and fallback, the unique id, double-back
 * exit, options-menu actions and the up arrow. idle and destination are shared with the other test
 * classes.
 */
package mx.obrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import helpers.PrefHelper;
import st.obrotro.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Advances the paused main looper, running only tasks posted within that many milliseconds, so
     * delayed navigation can be stepped precisely.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static int destination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the class name for an explicit intent, else the action plus data. A chooser has no
     * data, so it reads "...CHOOSER null".
     */
    private String started(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void startSetsToolbarSplashTopicAndManagers() {
        MainActivity activity = start();
        assertEquals("Ring Signals", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(R.id.nav_splash, destination(activity));
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(l -> l.msg.equals("subscribed: rignsignals")));
        assertNotNull(MainActivity.purchaseManager);
        // The interstitial is already loaded when setup returns, before any idle.
        assertTrue(MainActivity.adManager.isInterstitialReady());
        assertFalse(MainActivity.isPaidUser);
    }

    @Test
    public void firstStartGoesToLanguageScreenAfterTwoSeconds() {
        MainActivity activity = start();
        // After 1900 ms the splash is still shown. The extra 100 ms reaches the 2000 ms delay,
        // which moves to the language screen.
        idle(1900);
        assertEquals(R.id.nav_splash, destination(activity));
        idle(100);
        assertEquals(R.id.nav_language, destination(activity));
        // The first start also writes "Lng_key" as "Next" and leaves the default theme_white.
        assertEquals("Next", new PrefHelper(app).getPref("Lng_key"));
        assertEquals("theme_white", new PrefHelper(app).getThemeName());
    }

    @Test
    public void pickedLanguageIsSavedAppliedAndOpensMegaMenu() {
        MainActivity activity = start();
        idle(2000);
        ListView list = activity.findViewById(R.id.language_list);
        // The index is the code's position in MainActivity's list, so "fr" is row 2. This test
        // depends on that order.
        int french = Arrays.asList("en", "ar", "fr", "zh", "es", "pt", "ru", "ja", "de", "it").indexOf("fr");
        list.performItemClick(list.getChildAt(french), french, french);
        assertEquals("fr", new PrefHelper(app).getPref("Selected"));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("st.obrotro.MegaMenu", started(activity));
    }

    @Test
    public void savedLanguageGoesToMegaMenuAndKeepsOneUniqueId() {
        PrefHelper prefs = new PrefHelper(app);
        prefs.setPref("Selected", "de");
        MainActivity first = start();
        // A saved language is applied during setup, before the splash delay runs.
        assertEquals("de", Locale.getDefault().getLanguage());
        idle(2000);
        assertEquals("st.obrotro.MegaMenu", started(first));
        String id = prefs.getPref("uniqueID");
        // The first start creates a non-empty uniqueID, and the second start must leave it
        // unchanged.
        assertFalse(id.isEmpty());
        start();
        idle(2000);
        assertEquals(id, prefs.getPref("uniqueID"));
    }

    @Test
    public void unknownLanguageFallsBackToEnglish() {
        MainActivity activity = start();
        // An unknown code, an empty string and a single space each reset the locale to English,
        // even from a French default.
        for (String code : new String[]{"xx", "", " "}) {
            Locale.setDefault(Locale.FRENCH);
            activity.setAppLanguage(code);
            assertEquals("en", Locale.getDefault().getLanguage());
        }
    }

    @Test
    public void backOnLanguageScreenExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity activity = start();
        idle(2000);
        activity.onBackPressed();
        // Waiting 2000 ms makes the next press count as a first press again, so it only toasts.
        // The press right after it finishes the activity.
        idle(2000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Click again to exit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuItemsStartTheirScreens() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_notification);
        assertEquals("st.obrotro.Notification", started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        // The rate item opens the store page for this package with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=st.obrotro", started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER + " null", started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        assertEquals(Intent.ACTION_VIEW + " https://app.example/privacy.php", started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_removeAds);
        // Billing has not connected by then, so removeAds shows the failure toast.
        idle(10);
        assertEquals(app.getString(R.string.constatus), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upArrowLeavesTheLanguageScreenForTheSplash() {
        MainActivity activity = start();
        idle(2000);
        // From the language screen, up returns to the splash and reports that it was handled.
        assertTrue(activity.onSupportNavigateUp());
        assertEquals(R.id.nav_splash, destination(activity));
    }
}
