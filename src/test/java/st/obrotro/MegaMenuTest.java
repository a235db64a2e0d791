/*
 * Drives MegaMenu under Robolectric by clicking its items and checking what each click starts.
 * Home is tested in two cases. With an interstitial already loaded, home opens at once and the ad
 * shows. With one that never loads, home waits six rounds of 400 and then opens with no ad. The
 * other items are checked for their screens, store link, share chooser and help dialog.
 */
package st.obrotro;

import static mx.obrotro.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import mx.obrotro.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MegaMenuTest {
    private MegaMenu menu;

    /**
     * Returns the next intent the menu started, or null if none. Robolectric takes it off its
     * queue, so later calls see only newer starts.
     */
    private Intent click(int item) {
        menu.findViewById(item).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    private static boolean adShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.startsWith("shown: "));
    }

    @Test
    public void homeWithALoadedAdOpensTheHomePageAndShowsTheAd() {
        menu = Robolectric.buildActivity(MegaMenu.class).setup().get();
        // Runs posted main-looper work, such as the stub interstitial's load callback, so the ad
        // is loaded at the click.
        idle(10);
        Intent home = click(R.id.home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("obrotro://home", home.getDataString());
        assertTrue(adShown());
        idle(10);
        // The ad's posted close callback has run by now. No second start means closing the ad does
        // not open home again.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void homeWithNoAdYetShowsLoadingThenOpensAfterSixRounds() throws Exception {
        menu = Robolectric.buildActivity(MegaMenu.class).setup().get();
        // An interstitial whose load never answers.
        Field ad = MegaMenu.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        // A fresh InterstitialAd that is never given loadAd keeps isLoaded false, and its show
        // does nothing.
        ad.set(menu, new InterstitialAd(menu));
        assertNull(click(R.id.home));
        idle(10);
        assertTrue(menu.lf.isVisible());
        // The clock after the click is 10 + 2380 = 2390, still short of 6 × 400 = 2400, so nothing
        // has started yet. The next idle(10) reaches 2400.
        idle(6 * 400 - 20);
        assertNull(shadowOf(menu).getNextStartedActivity());
        idle(10);
        assertEquals("obrotro://home", shadowOf(menu).getNextStartedActivity().getDataString());
        assertFalse(menu.lf.isVisible());
        assertFalse(adShown());
    }

    @Test
    public void itemsOpenTheirScreens() {
        menu = Robolectric.buildActivity(MegaMenu.class).setup().get();
        // Notification here is the activity in this package, since no import names another.
        assertEquals(Notification.class.getName(), click(R.id.setting).getComponent().getClassName());
        assertEquals(Contact.class.getName(), click(R.id.contact).getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=st.obrotro", click(R.id.rating).getDataString());
        Intent share = click(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(R.id.help);
        assertEquals(menu.getString(R.string.disclaimer),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(menu.isFinishing());
    }
}
