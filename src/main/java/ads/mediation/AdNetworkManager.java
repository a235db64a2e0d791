/*
 * Fronts a single MoPub-backed adapter for the app. Construction reads the ad network settings,
 * then creates one MopubAds and registers itself as that adapter's event listener. Load, show,
 * readiness and banner-container calls are forwarded to the adapter; if it is missing, the load
 * and attach calls recreate it instead of forwarding. Load and show events from the adapter are
 * relayed to the AdStateListener given to setListener, while network-switch events are ignored.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.ads.AdView;

import settings.ConfigStore;

public class AdNetworkManager implements MopubAds.AdEventListener{
    public interface AdStateListener {
        void onAdLoaded(String adName);
        void onAdShown();
    }

    private AdStateListener listener;
    private String networkName = "";
    private MopubAds mopubAdapter;
    private Context context;
    private Activity activity;
    private boolean testMode = false;
    private ConfigStore config;



    @Override
    public void onAdSwitch(String from, String to) {

    }

    @Override
    public void onAdLoaded(String adName) {
        // Relays to the listener from setListener, so setListener has to be called before the
        // adapter can report a load.
        this.listener.onAdLoaded(adName);
    }

    @Override
    public void onAdShown() {
        this.listener.onAdShown();
    }

    public AdNetworkManager(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
        config = new ConfigStore(context);

        String newAdNetwork = config.getValue("new_ad_network");
        networkName = config.getValue("ad_network");
        Log.e("QWE", "NetWork = " +networkName);


        if (newAdNetwork.isEmpty()) {
            networkName = "mopub";
        }
        // Whatever the config holds, networkName ends as "mopub", and the log after init shows
        // that value.
        networkName = "mopub";

        init();
        Log.e("QWE", "NetWork = " +networkName);
    }

    private void createAdapter() {
        // The guard keeps one adapter per manager, so repeated init calls from loadAds or
        // attachBanner do not repeat MopubAds construction and its SDK initialisation.
        if (this.mopubAdapter == null) {
            this.mopubAdapter = new MopubAds(this.activity, this.context, this.testMode);
            this.mopubAdapter.setCallback(this);
        }
    }

    public void requestLoad(boolean banner, boolean interstitial) {
        loadAds(banner, interstitial);
    }

    public void loadAds(boolean banner, boolean inter) {

        if (mopubAdapter != null) {
            mopubAdapter.refresh(banner, inter);
        } else {
            // Without an adapter this only creates one and drops the requested banner and
            // interstitial flags. The adapter's own SDK-ready callback then requests an
            // interstitial.
            init();
        }
    }

    public void showFullAd() {
        Log.e("QWE", "Showing Full Ad Network = " + networkName);

        if (mopubAdapter != null) {
            mopubAdapter.showInterstitial();
        }

    }

    public String getNetworkName() {
        return networkName;
    }

    public AdView getAdView() {
        throw new NullPointerException();
    }

    public void init() {
        createAdapter();
    }

    public boolean isBannerLoaded() {

        if (mopubAdapter != null) {
            return mopubAdapter.isBannerLoaded();
        }

        return false;
    }

    public boolean isInterstitialReady() {

        if (mopubAdapter != null) {
            return mopubAdapter.isInterstitialReady();
        }

        return false;
    }

    public void setShowCounter(int count) {
        if (mopubAdapter != null) {
            mopubAdapter.setShowCounter(count);
        }
    }

    public void setListener(AdStateListener l) {
        this.listener = l;
    }

    public void attachBanner(View container) {
        if (mopubAdapter != null) {
            mopubAdapter.setBannerContainer(container);
        }
        else {
            // As in loadAds, the container is not stored on this path, so the caller must attach
            // again once the adapter exists.
            init();
        }
    }
}
