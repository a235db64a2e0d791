/*
 * Robolectric tests for the home page. The app is launched once, then the home deep link opens a
 * second MainActivity whose WebView, JavaScript bridge and banner are checked. Tests cover the
 * page URL built from version code and language, the offline panel and refresh, and error text.
 * They also cover which links stay inside, back handling, each bridge method, the one-minute
 * interstitial gap and the 90dp banner height limit.
 */
package mx.obrotro.ui;

import static mx.obrotro.MainActivityTest.destination;
import static mx.obrotro.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import ads.mediation.MopubAds;
import helpers.PrefHelper;
import mx.obrotro.MainActivity;
import st.obrotro.R;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final PrefHelper prefs = new PrefHelper(app);
    private MainActivity activity;
    private WebView webView;

    /** Starts the app, then opens the home page as the mega menu's Home does. */
    private ShadowWebView openHome() {
        // The first launch runs app start-up before the home page opens; idle lets its posted work
        // run.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(10);
        Intent home = new Intent(Intent.ACTION_VIEW, Uri.parse("obrotro://home"), app, MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idle(10);
        webView = activity.findViewById(R.id.webView);
        return shadowOf(webView);
    }

    /**
     * The page reaches the bridge under the name "JSInterface", so the test fetches it by that
     * name.
     */
    private HomeFragment.JsBridge bridge() {
        return (HomeFragment.JsBridge) shadowOf(webView).getJavascriptInterface("JSInterface");
    }

    private void setOnline(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /**
     * Unwraps a chooser to the intent inside it. It returns the target class, or the action plus
     * the data URI, falling back to the shared text when there is no data.
     */
    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void onlineLoadsThePageWithBridgeAndBanner() {
        prefs.setPref("Selected", "es");
        ShadowWebView page = openHome();
        assertEquals(R.id.nav_home, destination(activity));
        // The URL carries v=41 and the saved language as lg.
        assertEquals("https://signals.example/ringsignal/?v=41&lg=es", page.getLastLoadedUrl());
        assertTrue(bridge() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mopub_banner).getVisibility());
        // The banner loading is reported to the page as the last JavaScript call. After
        // onPageFinished the saved theme is sent instead.
        assertEquals("bannerAdloaded();", page.getLastEvaluatedJavascript());
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        assertEquals("change_theme_to('theme_white','android');", page.getLastEvaluatedJavascript());
    }

    @Test
    public void versionCodeAboveTheFloorIsKept() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 57;
        // With the package's version code set to 57, the URL carries v=57. With no saved language,
        // lg is empty.
        assertEquals("https://signals.example/ringsignal/?v=57&lg=", openHome().getLastLoadedUrl());
    }

    @Test
    public void offlineShowsNoNetPanelAndRefreshLoadsOnceOnline() {
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network makes isOnline false, so the page shows the no-network panel and
        // hides the WebView.
        setOnline(null);
        ShadowWebView page = openHome();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_net).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        setOnline(network);
        // After the network returns, refresh hides the panel and loads the page URL.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.no_net).getVisibility());
        assertEquals("https://signals.example/ringsignal/?v=41&lg=", page.getLastLoadedUrl());
    }

    @Test
    public void pageErrorIsShown() {
        ShadowWebView page = openHome();
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        page.getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // The error's description is shown with an "Error: " prefix.
        assertEquals("Error: net::ERR_NAME_NOT_RESOLVED", ((TextView) activity.findViewById(R.id.page_error)).getText().toString());
    }

    @Test
    public void ownHostLinksStayInsideOthersOpenOutside() {
        ShadowWebView page = openHome();
        // Only https links on the page's own host load in the WebView. shouldOverrideUrlLoading
        // returns true for them.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://signals.example/ringsignal/eurusd"));
        assertEquals("https://signals.example/ringsignal/eurusd", page.getLastLoadedUrl());
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example/a");
        assertEquals(Intent.ACTION_VIEW + " https://news.example/a", started());
        // The same host over http is opened outside, so the scheme is part of the check.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://signals.example/a");
        assertEquals(Intent.ACTION_VIEW + " http://signals.example/a", started());
    }

    @Test
    public void backGoesToMegaMenuAndASecondPressExits() {
        openHome();
        // The first back press starts MegaMenu, and the activity stays open until the second
        // press.
        activity.onBackPressed();
        assertEquals("st.obrotro.MegaMenu", started());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeMethodsDoTheirJobs() {
        openHome();
        HomeFragment.JsBridge js = bridge();
        js.set_value_pref("alert", "on");
        assertEquals("on", js.get_value_pref("alert"));
        js.changeLayout("theme_dark");
        assertEquals("theme_dark", prefs.getThemeName());
        js.changeLayout("neon");
        // An unknown theme name resets the theme to theme_white rather than being saved.
        assertEquals("theme_white", prefs.getThemeName());
        js.show_message("Title", "Text");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        js.open_link("https://broker.example", "Open with");
        assertEquals(Intent.ACTION_VIEW + " https://broker.example", started());
        js.share_signal("EURUSD buy");
        assertEquals(Intent.ACTION_SEND + " EURUSD buy", started());
        assertFalse(js.isPaidUser());
        // With nothing bought, both saved values are empty, leaving only the " || " separator.
        assertEquals(" || ", js.paid_orderId());
        js.purchase_app();
        idle(10);
        assertEquals(app.getString(R.string.constatus), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showAdShowsAnInterstitialAtMostOncePerMinute() {
        openHome();
        bridge().show_ad();
        // The second call within the gap is refused, so both counters stay at 1.
        bridge().show_ad();
        assertEquals(1, events().getInt("event_mopub ad show", 0));
        assertEquals(1, events().getInt("event_QWE is_eligible_fr_ads2", 0));
        // Moving last_ad_time 61000 ms back passes the 60000 ms AD_GAP_MS, so the next call shows
        // the interstitial again.
        events().edit().putLong("last_ad_time", System.currentTimeMillis() - 61000).commit();
        idle(10);
        bridge().show_ad();
        assertEquals(2, events().getInt("event_mopub ad show", 0));
    }

    @Test
    public void bannersTallerThan90dpStayLoadedButInvisible() {
        openHome();
        View banner = activity.findViewById(R.id.mopub_banner);
        MopubAds mopub = new MopubAds(activity, app, false);
        mopub.setBannerContainer((View) banner.getParent());
        // The callback proxy ignores every ad event, so only the banner's visibility is checked.
        mopub.setCallback((MopubAds.AdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MopubAds.AdEventListener.class}, (proxy, method, args) -> null));
        float density = app.getResources().getDisplayMetrics().density;
        // 91dp converted to pixels through the screen density. Above 90dp the banner loads but
        // stays invisible.
        banner.getLayoutParams().height = (int) (91 * density);
        mopub.refresh(true, false);
        idle(10);
        assertTrue(mopub.isBannerLoaded());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // At exactly 90dp the banner becomes visible.
        banner.getLayoutParams().height = (int) (90 * density);
        mopub.refresh(true, false);
        idle(10);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /**
     * The same preferences file PrefHelper writes to, which holds the event counters and
     * last_ad_time.
     */
    private SharedPreferences events() {
        return app.getSharedPreferences(PrefHelper.PREFS, Context.MODE_PRIVATE);
    }
}
