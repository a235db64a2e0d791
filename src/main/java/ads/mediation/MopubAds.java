/*
 * Wraps the MoPub SDK for one banner slot and one interstitial, with AdColony configured as a
 * mediated network. Construction resolves the ad unit ids and starts SDK initialisation; once the
 * SDK reports ready, refresh requests an interstitial, and later refresh calls load whichever
 * formats are asked for. Banner and interstitial events update the loaded flag, log through
 * ConfigStore and are reported to the AdEventListener set by setCallback. setBannerContainer must
 * be called before any refresh that loads a banner, because the banner view is looked up inside
 * that container.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdColonyAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

import st.obrotro.R;

import settings.ConfigStore;

public class MopubAds {

    /**
     * Set true only by a banner load and false by a banner failure; isBannerLoaded reads it.
     */
    public boolean bannerLoaded = false;
    private MoPubView bannerView;
    private MoPubInterstitial interstitial;
    private String interstitialAdUnitId;
    private String bannerAdUnitId;
    /**
     * Counts showInterstitial calls since the last one that actually showed an ad; setShowCounter
     * overwrites it.
     */
    private int showCounter = 5;
    private Context context;
    private Activity activity;
    private ConfigStore config;
    private AdEventListener callback;
    private View bannerContainer;

    public interface AdEventListener {
        void onAdLoaded(String adName);
        void onAdShown();
        void onAdSwitch(String from, String to);
    }

    public MopubAds(Activity activity, Context context, boolean testMode) {
        this.context = context;
        this.activity = activity;
        this.config = new ConfigStore(context);

        this.bannerAdUnitId = context.getResources().getString(R.string.mop_banner_id);
        this.interstitialAdUnitId = context.getResources().getString(R.string.mop_interstitial_id);

        // Test mode replaces both resource ids before initSdk, which uses the interstitial id to
        // build the SDK configuration.
        if (testMode) {
            this.bannerAdUnitId = "YOUR_MOPUB_TEST_BANNER_AD_UNIT_ID";
            this.interstitialAdUnitId = "YOUR_MOPUB_TEST_INTERSTITIAL_AD_UNIT_ID";
        }

        // Initialisation runs from the constructor, so a MopubAds starts loading an interstitial
        // as soon as the SDK finishes.
        initSdk();
    }

    private void loadBanner() {
        // The container must be set and must contain the mopub_banner view, or this line throws;
        // refresh swallows that exception.
        bannerView = bannerContainer.findViewById(R.id.mopub_banner);
        bannerView.setAdUnitId(this.bannerAdUnitId);
        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                bannerLoaded = true;


                // A banner taller than 90 still counts as loaded but is made invisible; a height
                // of 90 or less is shown.
                if (banner.getAdHeight() > 90 ) {
                    bannerView.setVisibility(View.INVISIBLE);
                } else {
                    bannerView.setVisibility(View.VISIBLE);
                }

                callback.onAdLoaded("mopub");
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                bannerLoaded = false;
                MopubAds.this.config.logEvent("mopub onBannerFailed " + errorCode.getIntCode());

                String adName = MopubAds.this.config.getValue("ad_network");

                // The switch event is sent only when config names mopub as the ad network, and
                // AdNetworkManager's handler for it does nothing.
                if (adName.equals("mopub")) {
                    callback.onAdSwitch("fb_ads", "Banner");
                } else {
                    Log.e("QWE","Change Network else");
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                MopubAds.this.config.recordClick();
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });

        bannerView.loadAd();
    }

    private void loadInterstitial() {
        try {
            interstitial = new MoPubInterstitial(this.activity, this.interstitialAdUnitId);

            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    MopubAds.this.config.logEvent("mopub onInterstitialLoaded");
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    MopubAds.this.config.logEvent("mopub ad show1");
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    MopubAds.this.config.recordClick();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    // Reloads on dismissal so the next showInterstitial normally finds an ad
                    // ready.
                    MopubAds.this.interstitial.load();
                    MopubAds.this.config.logEvent("mopub ad Ad Dismised");
                }
            });

            // interstitial is assigned before this call, so requestInterstitial takes its load
            // branch instead of coming back here.
            requestInterstitial();

        } catch (Exception ex) {

        }
    }

    public void refresh(boolean banner, boolean inter) {

        try {

            // If the SDK is not ready, the requested formats are not queued. initSdk's completion
            // callback re-enters here asking only for the interstitial.
            if (MoPub.isSdkInitialized()) {

                if (banner) {
                    loadBanner();
                }

                if (inter) {
                    requestInterstitial();
                }

            } else {
                initSdk();
            }


        } catch (Exception ex) {
        }
    }

    public void initSdk() {
        Map<String, String> pluginConfig = new HashMap<>();
        pluginConfig.put("appId","YOUR_ADCOLONY_APP_ID");
        String [] zoneIds = new String[2];
        zoneIds[0]="YOUR_ADCOLONY_ZONE_ID_1";
        zoneIds[1]="YOUR_ADCOLONY_ZONE_ID_2";
        // AdColony is configured with two zone ids before MoPub initialisation. pluginConfig
        // passes the app id to the AdColony adapter configuration built below.
        com.adcolony.sdk.AdColony.configure(activity,"YOUR_ADCOLONY_APP_ID",zoneIds);



        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(this.interstitialAdUnitId)
                .withLogLevel(MoPubLog.LogLevel.DEBUG)
                .withLegitimateInterestAllowed(false)
                .withMediatedNetworkConfiguration(AdColonyAdapterConfiguration.class.getName(), pluginConfig)
                .build();



        MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.e("QWE","Mopub SDK Initialize Success");

                // Completion requests only the interstitial; a banner needs a later refresh call
                // with banner set to true.
                MopubAds.this.refresh(false, true);
            }
        });
    }

    public boolean isBannerLoaded() {

        return this.bannerLoaded;
    }

    public boolean isInterstitialReady() {

        try {

            // Returns false when no interstitial has been created yet or when the readiness check
            // throws.
            if (interstitial == null) {
                return false;
            }

            return interstitial.isReady();

        } catch (Exception ex) {
        }

        return false;
    }

    public void requestInterstitial() {

        try {

            // The first call builds the interstitial and its listener through loadInterstitial;
            // later calls just reload it.
            if (interstitial == null) {
                loadInterstitial();
            } else {
                interstitial.load();
            }
        } catch (Exception ex) {
        }
    }



    public void setShowCounter(int count) {
        this.showCounter = count;
    }

    public void setBannerContainer(View container) {
        this.bannerContainer = container;
    }

    public void setCallback(AdEventListener listener) {
        this.callback = listener;
    }

    /**
     * callback.onAdShown runs only when an ad is actually shown. showCounter is reset to 0 on a
     * show and increments otherwise.
     */
    public void showInterstitial() {
        this.showCounter++;
        if (interstitial != null) {
            if (interstitial.isReady()) {
                this.showCounter = 0;
                // The callback is told before show() is called, and only on the ready branch.
                callback.onAdShown();
                this.config.logEvent("mopub ad show");
                interstitial.show();
            } else {
                this.config.logEvent("mopub ad not ready");
            }

        } else {
            // With no interstitial yet, this call shows nothing; it only creates one and starts
            // loading it for a later call.
            loadInterstitial();
            this.config.logEvent("mopub purchase");
        }
    }
}
