/*
 * Hosts the app's navigation graph and sets up its shared services at startup. onCreate applies a
 * saved language before inflating the layout and builds the ad manager. It binds the toolbar to
 * the nav controller, subscribes to the signal topic and creates the purchase manager. Public
 * static fields expose these services, the current activity and the ad flags to other classes. The
 * options menu leads to the notification screen, the purchase flow, rating, sharing and the
 * privacy page. On the two top-level screens, back must be pressed twice within two seconds to
 * exit.
 */
package mx.obrotro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

import st.obrotro.R;

import helpers.PurchaseManager;
import helpers.Settings;

import ads.mediation.AdNetworkManager;

/**
 * Main Class App
 */
public class MainActivity extends AppCompatActivity {
    /**
     * These static fields are shared app-wide and hold whatever the latest onCreate assigned.
     */
    public static boolean showAds = false;
    public static Activity currentActivity;
    public static AdNetworkManager adManager;
    /** Set by PurchaseManager when the store says remove-ads is owned. */
    public static boolean isPaidUser = false;
    private Settings settings;
    private AppBarConfiguration appBarConfiguration;
    private NavController navController;
    public static PurchaseManager purchaseManager;

    @Override
    public boolean onSupportNavigateUp() {

        // With nav_splash and nav_mega_menu as top-level destinations, Up from those screens falls
        // through to the superclass handling.
        return NavigationUI.navigateUp(Navigation.findNavController(this, R.id.nav_host_fragment), appBarConfiguration) || super.onSupportNavigateUp();
    }

    /** The languages that setAppLanguage accepts, each followed by a space. */
    public static final String LANGUAGES = "en ar fr zh es pt ru ja de it ";

    public void setAppLanguage(String language) {
        // A code not found in the list falls back to English. An empty string passes contains, so
        // the next check maps it to English, and the one after maps a lone space the same way.
        if (LANGUAGES.contains(language)) {


        } else {
            language = "en";
        }

        if (language.isEmpty()) {
            language = "en";
        }

        if (language.equals(" ")) {
            language = "en";
        }

        Log.e("LNG", "Default Language " + language);

        // Sets both the JVM default locale and the resource configuration, so strings loaded
        // afterwards use the new language; onCreate calls this before setContentView so the
        // inflated layout picks it up.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    }


    /**
     * Set by the first back press on a top-level screen and cleared again 2000 ms later.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // On the mega menu or language screen, a second press while the flag is still set finishes
        // the activity; the toast appears on both presses.
        if (navController.getCurrentDestination().getId() == R.id.nav_mega_menu ||
                navController.getCurrentDestination().getId() == R.id.nav_language) {
            Toast.makeText(this, "Click again to exit", Toast.LENGTH_SHORT).show();
            if (backPressedOnce) {
                finish();
            }
            backPressedOnce = true;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {


            settings = new Settings(this);
            String savedLanguage = settings.getString("Selected");
            // An empty saved value leaves the device language in place.
            if (!savedLanguage.isEmpty()) {
                setAppLanguage(savedLanguage);
            }
            // Made before the layout: a home page that a deep link opens loads its banner here.
            adManager = new AdNetworkManager(this, MainActivity.this);
            setContentView(R.layout.activity_main);
            Toolbar toolbar = findViewById(R.id.toolbar);
            this.setSupportActionBar(toolbar);

            currentActivity = MainActivity.this;


            appBarConfiguration = new
                    AppBarConfiguration.Builder(R.id.nav_splash, R.id.nav_mega_menu).build();


            navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

            // Firebase is initialized before FirebaseMessaging.getInstance is called on the next
            // line.
            FirebaseApp.initializeApp(MainActivity.this);
            FirebaseMessaging fbm = FirebaseMessaging.getInstance();
            // Same string as in FirebaseMessagingService.onNewToken; both must match.
            fbm.subscribeToTopic("rignsignals");


            purchaseManager = new PurchaseManager(this);


            if (1 == 0 && settings.shouldShowAds()) {
                showAds = false;
            } else {
                showAds = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item still reaches the superclass call, and its result is what gets
        // returned.
        switch (item.getItemId()) {
            case R.id.action_notification: {
                navController.navigate(R.id.nav_notification);
                break;
            }
            case R.id.action_removeAds: {
                // If no purchase manager exists, for example because onCreate threw before
                // creating it, the constatus string is shown as a toast instead.
                if (purchaseManager != null) {
                    purchaseManager.removeAds();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.constatus), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.action_rate: {
                settings.rateApp(MainActivity.this);
                break;
            }
            case R.id.action_share: {
                settings.shareApp(MainActivity.this);
                break;
            }
            case R.id.action_privacy: {
                String privacyUrl = "https://app.example/privacy.php";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
                break;
            }

        }

        return super.onOptionsItemSelected(item);

    }
}
