/*
 * Opens the Notification settings screen, flips its switches, and checks both the saved
 * preferences and what a newly built screen restores from them. Each open builds a new activity,
 * so any state seen after a reopen can only come from the notifications preferences file. That
 * file is keyed by symbol name and by hide_all. The tests also check that hide_all disables the
 * symbol switches, that select all and select none save every symbol, and that the system button
 * opens this package's notification settings.
 */
package st.obrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Holds the last opened screen. Every helper reads this one, so each open replaces what they
     * act on.
     */
    private Notification screen;

    private Notification open() {
        screen = Robolectric.buildActivity(Notification.class).setup().get();
        return screen;
    }

    /**
     * Each symbol switch is found by a tag equal to its symbol, the same name used as its
     * preference key.
     */
    private CompoundButton symbol(String name) {
        return ((LinearLayout) screen.findViewById(R.id.btns_layout)).findViewWithTag(name);
    }

    private CompoundButton view(int id) {
        return screen.findViewById(id);
    }

    private SharedPreferences saved() {
        return screen.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    }

    @Test
    public void switchesAreSavedAndRestored() {
        open();
        assertEquals(26, ((LinearLayout) screen.findViewById(R.id.btns_layout)).getChildCount());
        assertTrue(symbol("EURUSD").isChecked());
        symbol("EURUSD").performClick();
        view(R.id.sound).performClick();
        view(R.id.hide_all).performClick();
        assertFalse(saved().getBoolean("EURUSD", true));
        // With hide_all on, the symbol switches are disabled but keep their checked state.
        assertFalse(symbol("GBPUSD").isEnabled());

        open();
        assertFalse(symbol("EURUSD").isChecked());
        assertTrue(symbol("GBPUSD").isChecked());
        assertFalse(view(R.id.sound).isChecked());
        // Vibration was never touched and comes back on.
        assertTrue(view(R.id.vibration).isChecked());
        assertTrue(view(R.id.hide_all).isChecked());
        assertFalse(symbol("GBPUSD").isEnabled());
        view(R.id.hide_all).performClick();
        assertTrue(symbol("GBPUSD").isEnabled());
    }

    @Test
    public void hideAllIsRestoredFromItsSavedValueWithMissingReadAsOff() {
        open();
        view(R.id.hide_all).performClick();
        open();
        assertTrue(view(R.id.hide_all).isChecked());
        assertFalse(symbol("EURUSD").isEnabled());

        // With the file empty, hide_all has no saved value, and the symbol clicks below save only
        // symbol keys.
        saved().edit().clear().commit();
        open();
        symbol("XAUUSD").performClick();
        symbol("USDJPY").performClick();
        open();
        assertFalse(view(R.id.hide_all).isChecked());
        assertTrue(symbol("EURUSD").isEnabled());
    }

    @Test
    public void selectAllAndNoneSetAndSaveEverySymbol() {
        open();
        screen.findViewById(R.id.select_none).performClick();
        assertFalse(symbol("XAUUSD").isChecked());
        // Each default is the opposite of the expected value, so a missing key fails the check.
        assertFalse(saved().getBoolean("AUDCAD", true));
        screen.findViewById(R.id.select_all).performClick();
        assertTrue(symbol("AUDCAD").isChecked());
        assertTrue(saved().getBoolean("XAUUSD", false));
    }

    @Test
    public void systemButtonOpensThisAppsNotificationSettings() {
        open();
        screen.findViewById(R.id.system_settings).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("st.obrotro", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
