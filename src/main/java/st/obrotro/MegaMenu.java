/*
 * Menu activity that starts loading an interstitial ad on creation and routes taps on its tiles to
 * the home screen, notification settings, store rating, disclaimer, sharing or contact screen.
 * Opening home goes through start_my_activity. While the ad is still loading, it shows a loading
 * dialog and polls every 400 ms. Once the ad is ready, it opens MainActivity and then shows the
 * ad. The ad listener's ad_complete flag and the activity_opened guard keep MainActivity from
 * being started twice in one round. A closed or failed ad, or too many polls, ends the round and
 * resets the counters.
 */
package st.obrotro;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import mx.obrotro.MainActivity;

public class MegaMenu extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    public Loading_fragment lf;
    public FragmentManager manager;

    /**
     * Application context set in onCreate; getAppContext returns null until a MegaMenu has been
     * created.
     */
    private static Context context;
    /**
     * Number of 400 ms polls made in the current wait for the ad.
     */
    private int count_loop = 0;
    /**
     * Set when MainActivity is started in the current round, so the later call from onAdClosed
     * does not start it again.
     */
    private boolean activity_opened = false;
    /**
     * Set when the ad closes or fails to load. Once it is true, home taps skip the ad, because
     * onAdLoaded is the only place that clears it.
     */
    private boolean ad_complete = false;

    public static Context getAppContext() {
        return context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mega_menu);
        context = getApplicationContext();
        lf = new Loading_fragment();
        manager = getFragmentManager();
        load_ads();

    }

    /**
     * Dispatches on the clicked view's id. v must be a LinearLayout or the cast throws, and ids
     * not listed here are ignored.
     */
    public void mega_menu(View v){
        LinearLayout img = (LinearLayout) v;
        MyLib lib = new MyLib();
        switch (img.getId()) {
            case R.id.home:
                start_my_activity();
                break;
            case R.id.setting:
                Intent nt = new Intent(this,Notification.class);
                startActivity(nt);
                break;
            case R.id.rating:
                lib.open_app_in_playstore(this);
                break;
            case R.id.help:
                lib.show_message(this, getResources().getString(R.string.disclaimer),"Disclaimer");
                break;
            case R.id.share:
                lib.share_app(this);
                break;
            case R.id.contact:
                Intent i = new Intent(this,Contact.class);
                startActivity(i);
                break;
        }
    }

    // Waits for the interstitial (polling up to a few times) before opening the main screen
    public void start_my_activity(){
        // The counter goes 0 to 6 across polls and stops at 6, so the wait lasts at most six polls
        // of 400 ms, about 2.4 s, before MainActivity opens without the ad.
        if(!ad_complete && count_loop<=5){
            if (mInterstitialAd.isLoaded() ) {
                // MainActivity is started first and the ad is shown over it; when the ad closes,
                // onAdClosed re-enters this method to finish the round.
                open_main_activity();
                show_ad();
            }
            else {
                show_fragment_loading();
                count_loop++;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        start_my_activity();
                    }
                }, 400);
            }
        }
        else {
            // End of a round, reached through a finished ad, a failed ad or a timeout. Clearing
            // activity_opened at the end lets the next home tap open MainActivity again.
            count_loop = 0;
            hide_fragment_loading();
            open_main_activity();
            activity_opened =false;
        }
    }

    private void open_main_activity(){
        if(!activity_opened){
            activity_opened = true;
            // The graph's deep link opens the home page, not the splash.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("obrotro://home"), this, MainActivity.class);
            startActivity(i);
        }
    }

    private void load_ads(){
        boolean test_ads = false;
        if(test_ads) {
            MobileAds.initialize(this, "ca-app-pub-3940256099942544~3347511713");
        }else
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mInterstitialAd = new InterstitialAd(this);

        if(test_ads ){
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        }else
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // The ad starts loading once per activity creation; a shown ad is not reloaded here.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                // Keeps ad_complete false, so a pending poll sees isLoaded and shows the ad.
                ad_complete =false;

            }

            @Override
            public void onAdClosed() {
                // Re-entering start_my_activity with ad_complete true takes the else branch, which
                // dismisses the loading dialog and resets the round.
                ad_complete = true;
                start_my_activity();
            }

            @Override
            public void onAdFailedToLoad (int errorCode) {
                // Does not call start_my_activity itself; a poll already pending takes the else
                // branch on its next tick and opens MainActivity.
                ad_complete = true;
            }
        });
    }

    public void show_ad(){
        // The isLoaded check makes this a no-op when no ad is ready.
        if (mInterstitialAd.isLoaded() ) {
            mInterstitialAd.show();
            hide_fragment_loading();
        }
    }

    public void show_fragment_loading(){
        // The visibility check keeps repeated polls from showing the dialog again while it is
        // already up.
        if((lf!=null) && (!lf.isVisible()))
            lf.show(manager,"Loading");
    }

    public void hide_fragment_loading(){
        if((lf!=null) && (lf.isVisible()))
            lf.dismiss();
    }
}
