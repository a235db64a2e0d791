/*
 * Shows a splash layout and saves default preferences. Then, 2000 ms after each resume, it
 * navigates to the language screen if no language is saved, or to the mega menu after making sure
 * a unique id exists. onPause cancels the pending navigation.
 */
package mx.obrotro.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import java.util.UUID;

import helpers.PrefHelper;

import st.obrotro.R;

public class splash extends Fragment {
    View rootView;
    private Context context;
    private PrefHelper prefs;
    private String language;
    /**
     * Bound to the looper of the thread that creates the fragment; used only to post and cancel
     * the delayed navigation.
     */
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_spalsh, container, false);
        rootView = root;
        context = requireContext();
        prefs = new PrefHelper(context);
        // Read once per view creation, so a language chosen later is seen only when the view is
        // recreated.
        language = prefs.getPref("Selected");
        prefs.saveDefaults();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // An empty language means first run: "Lng_key" is set to "Next" before the
                    // language screen opens. An IllegalStateException from navigation is logged
                    // rather than rethrown.
                    if (language.equals("")) {
                        prefs.setPref("Lng_key", "Next");
                        NavController navController = NavHostFragment.findNavController(splash.this);
                        navController.navigate(R.id.nav_language);
                    } else {
                        ensureUniqueId();
                        NavController navController = NavHostFragment.findNavController(splash.this);
                        navController.navigate(R.id.nav_mega_menu);
                    }
                } catch (IllegalStateException e) {
                    Log.e("Splash.java", "IllegalStateException " + e.getMessage());
                }

            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume posts the navigation again, so a quick return does not queue it twice.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A random UUID is generated only when "uniqueID" is empty, so the id stays the same across
     * launches.
     */
    private void ensureUniqueId() {
        String usr_id = prefs.getPref("uniqueID");
        if (usr_id.equals("")) {
            String uniqueKey = UUID.randomUUID().toString();
            prefs.setPref("uniqueID", uniqueKey);
        }
    }
}
