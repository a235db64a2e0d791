package mx.obrotro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.navigation.Navigation;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches MainActivity as the launcher would, lets the splash run its 2 s and
 * prints what the user sees. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print(activity);
    }

    private static void print(MainActivity activity) {
        System.out.println("Shown: " + activity.getClass().getSimpleName()
                + ", toolbar \"" + activity.getSupportActionBar().getTitle() + "\", destination "
                + activity.getResources().getResourceEntryName(
                        Navigation.findNavController(activity, st.obrotro.R.id.nav_host_fragment).getCurrentDestination().getId()));
    }
}
