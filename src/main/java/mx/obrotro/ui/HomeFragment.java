/*
 * Hosts a full-screen WebView page from PAGE_HOST, built from the app's version code and the saved
 * language, and falls back to an offline panel when PrefHelper reports no connection. loadPage
 * picks between those two states. setupWebView configures the view and installs a client that
 * keeps PAGE_HOST links inside and hands other links to external apps. It also exposes JsBridge,
 * so page scripts can read and write preferences and trigger ads, sharing and purchases. Ad state
 * comes through the shared MainActivity.adManager, whose callbacks tell the page a banner is
 * loaded and switch which banner container is visible.
 */
package mx.obrotro.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mx.obrotro.MainActivity;

import helpers.PrefHelper;

import ads.mediation.AdNetworkManager;

import st.obrotro.R;

public class HomeFragment extends Fragment implements AdNetworkManager.AdStateListener {
    /**
     * Only https URLs whose host equals this, ignoring case, stay inside the WebView; see openUrl.
     */
    private static final String PAGE_HOST = "signals.example";
    private Context context;
    private PrefHelper prefs;
    private WebView webView;
    private Button refreshButton;
    private String language;
    private LinearLayout noNetLayout;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    /**
     * Set once loadPage finds the device online; reloadPage uses it to choose between reloading
     * the existing page and running loadPage again, for example after starting offline.
     */
    private boolean pageLoaded = false;
    private View rootView;
    /**
     * Package-private flag for the two-press back gesture; it stays true for 2000 ms after a back
     * press.
     */
    boolean exitPending = false;

    /**
     * Views must be looked up before registerBackHandler and loadPage run, because the load path
     * touches swipeRefresh, progressBar and noNetLayout. The back callback is tied to
     * getViewLifecycleOwner, so it is removed when this view is destroyed.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        rootView = root;
        context = requireContext();
        prefs = new PrefHelper(context);

        webView = root.findViewById(R.id.webView);
        noNetLayout = root.findViewById(R.id.no_net);
        swipeRefresh = root.findViewById(R.id.pullToRefresh);
        refreshButton = root.findViewById(R.id.refresh);

        refreshButton.setOnClickListener(v -> reloadPage());
        swipeRefresh.setOnRefreshListener(() -> reloadPage());
        progressBar = root.findViewById(R.id.progressBar);
        language = prefs.getPref("Selected");

        registerBackHandler();
        if (MainActivity.adManager != null) {
            MainActivity.adManager.attachBanner(root);
        }

        loadPage();

        return root;
    }

    /**
     * Each resume makes this fragment the shared adManager's listener and sets its show counter to
     * 5. If a banner loaded while the fragment was away, it is shown now instead of waiting for
     * onAdLoaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.adManager.setShowCounter(5);
        MainActivity.adManager.setListener(this);
        if (MainActivity.adManager.isBannerLoaded()) {
            showAdBanner(MainActivity.adManager.getNetworkName());
        }
    }

    /**
     * A press while exitPending is true finishes the activity; otherwise it navigates to
     * nav_mega_menu. Either way the flag is set and a handler clears it 2000 ms later, so two
     * presses within two seconds exit.
     */
    private void registerBackHandler() {
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (exitPending) {
                    requireActivity().finish();
                } else {
                    NavController navController = NavHostFragment.findNavController(HomeFragment.this);
                    navController.navigate(R.id.nav_mega_menu);
                }
                exitPending = true;
                Toast.makeText(context, "Click again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        });
    }

    /**
     * The version code comes from the package manager and stays 0 if the lookup fails. Any value
     * at or below 40, including that 0, is sent as 41: versionCode 12 yields v=41, while 57 yields
     * v=57. A banner is only requested when online and MainActivity.isPaidUser is false.
     */
    private void loadPage() {
        int ver = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ver <= 40) {
            ver = 41;
        }
        String url = "https://signals.example/ringsignal/?v=" + ver + "&lg=" + language;
        Log.e("QWE", "URl = " + url);
        boolean online = prefs.isOnline();
        if (online) {
            pageLoaded = true;
            showWebView();
            setupWebView(url);
            if (!MainActivity.isPaidUser) {
                loadAdBanner();
            }
        } else {
            showOfflineState();
            hideLoading();
        }
    }

    /**
     * The first LinkWebViewClient is replaced after loadUrl by an anonymous subclass that adds
     * loading, theming and error handling; both keep the same link routing. JsBridge is visible to
     * page scripts under the name JSInterface. Nothing happens when webView is null.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void setupWebView(String url) {
        if (webView != null) {
            webView.setWebViewClient(new LinkWebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            webView.addJavascriptInterface(new JsBridge(requireActivity()), "JSInterface");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // chromium, enable hardware acceleration
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            webView.loadUrl(url);
            webView.setWebViewClient(new LinkWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoading();
                    injectBannerStatus();
                    String themeName = prefs.getThemeName();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("change_theme_to('" + themeName + "','android');", null);
                    } else {
                        webView.loadUrl("javascript:change_theme_to('" + themeName + "','android2');");
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showLoading();
                    showWebView();
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(final WebView view, WebResourceRequest req, WebResourceError rerr) {
                    String stringErrorMsg;
                    try {
                        boolean online = prefs.isOnline();
                        if (!online) {
                            showOfflineState();
                        }
                    } catch (Exception e) {
                        Log.e("Error", "internet error " + e.getMessage());
                    }
                    TextView errorView = rootView.findViewById(R.id.page_error);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        stringErrorMsg = "Error: " + rerr.getDescription().toString();
                        errorView.setText(stringErrorMsg);
                        Log.e("TAG", "Code " + rerr.getErrorCode() + " Error Massage " + stringErrorMsg);
                    }
                    super.onReceivedError(view, req, rerr);
                }
            });
        }
    }

    /**
     * Calls the page's bannerAdloaded function only when adManager reports a loaded banner; any
     * exception, including one from a null adManager, is caught here.
     */
    private void injectBannerStatus() {
        try {
            Log.e("rsdev", "is banbber " + MainActivity.adManager.isBannerLoaded());
            if (MainActivity.adManager.isBannerLoaded()) {
                if (webView != null) {
                    String jsInject = "bannerAdloaded();";
                    webView.evaluateJavascript(jsInject, null);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Uses WebView.reload only after a page was set up while online; otherwise it re-runs
     * loadPage, which checks connectivity again. Exceptions are swallowed.
     */
    public void reloadPage() {
        try {
            if (webView != null && pageLoaded) {
                showLoading();
                webView.reload();
            } else {
                loadPage();
            }
        } catch (Exception e) {

        }
    }

    private void showLoading() {
        swipeRefresh.setRefreshing(true);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The swipe spinner stops at once, while the progress bar stays visible for another 700 ms.
     */
    private void hideLoading() {
        swipeRefresh.setRefreshing(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 700);
    }

    /**
     * noNetLayout is toggled only when webView exists, but hideLoading runs either way.
     */
    private void showOfflineState() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
        hideLoading();
    }

    private void showWebView() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Methods marked JavascriptInterface are called from page scripts on a WebView thread, not the
     * main thread, which is why purchase_app hops to the UI thread. context is the hosting
     * activity passed in by setupWebView.
     */
    public class JsBridge {
        Context context;

        JsBridge(Context con) {
            context = con;
        }

        @JavascriptInterface
        public void changeLayout(String theme) {
            Log.e("QWE", "Them JS interface call");
            String desc;
            if (theme.equals("theme_dark") || theme.equals("theme_white")) {
                desc = theme;
            } else {
                desc = "theme_white";
            }

            SharedPreferences.Editor editor = context.getSharedPreferences("ring_save", Context.MODE_PRIVATE).edit();
            editor.putString("theme", desc);
            editor.apply();
        }

        @JavascriptInterface
        public void set_value_pref(String title, String desc) {
            prefs.setPref(title, desc);
        }

        @JavascriptInterface
        public String get_value_pref(String title) {
            return prefs.getPref(title);
        }

        @JavascriptInterface
        public void show_ad() {
            Log.e("QWE", "Show Js Interface method call");
            showInterstitialAd();
        }


        @JavascriptInterface
        public void show_message(String title, String desc) {
            prefs.showMessage(title, desc);
        }

        @JavascriptInterface
        public void open_link(String url, String desc) {
            prefs.openLink(url, desc);
        }

        @JavascriptInterface
        public void share_signal(String desc) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
            sendIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sendIntent, "Share With"));
        }

        @JavascriptInterface
        public boolean isPaidUser() {
            return MainActivity.isPaidUser;
        }

        @JavascriptInterface
        public void purchase_app() {
            requireActivity().runOnUiThread(() -> MainActivity.purchaseManager.removeAds());
        }

        @JavascriptInterface
        public String paid_orderId() {
            String orderId = prefs.getPref("SKU_subs") + " || " + prefs.getPref("orderId_subs");
            Log.e("QWE", "JavascriptInterface paid_orderId " + orderId);
            return orderId;
        }

    }

    /**
     * Every link click is intercepted and returns true, so the WebView never follows a link by
     * itself; openUrl decides where it goes. On Lollipop and later the request-based overload is
     * used.
     */
    private class LinkWebViewClient extends WebViewClient {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                openUrl(view, request.getUrl().toString());
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            openUrl(view, url);
            return true;
        }

        private void openUrl(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("https".equalsIgnoreCase(uri.getScheme()) && PAGE_HOST.equalsIgnoreCase(uri.getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Log.e("QWE", "No activity for " + url);
                }
            }
        }
    }

    /**
     * The full-screen ad shows only when PrefHelper reports eligibility and the user is not paid;
     * both branches log an event.
     */
    public void showInterstitialAd() {
        if (prefs.isAdEligible() && !MainActivity.isPaidUser) {
            MainActivity.adManager.showFullAd();
            prefs.logEvent("QWE is_eligible_fr_ads1");
        } else {
            prefs.logEvent("QWE is_eligible_fr_ads2");
        }
    }

    /**
     * Attaches the banner to this view before asking adManager to load; failures are swallowed.
     */
    private void loadAdBanner() {
        try {
            MainActivity.adManager.attachBanner(rootView);
            MainActivity.adManager.loadAds(true, true);
        } catch (Exception e) {

        }
    }

    /**
     * For "fb_ads", the shared ad view is moved into fb_banner_container, first detaching it from
     * any earlier parent because a view can have only one. It is added only when the container is
     * empty, so repeat calls do not duplicate it. Any other network name shows mopub_banner
     * instead.
     */
    private void showAdBanner(String whichAd) {
        if ("fb_ads".equals(whichAd)) {
            LinearLayout ll = rootView.findViewById(R.id.fb_banner_container);
//            fb banner
            if (ll.getChildCount() == 0) {
                RelativeLayout rl = MainActivity.adManager.getAdView();
                if (rl.getParent() != null) {
                    ((ViewGroup) rl.getParent()).removeView(rl);
                }
                ll.removeAllViews();
                ll.addView(rl);
            }
            ll.setVisibility(View.VISIBLE);
//            mopub banner
            rootView.findViewById(R.id.mopub_banner).setVisibility(View.GONE);
        } else {

//            fb banner
            rootView.findViewById(R.id.fb_banner_container).setVisibility(View.GONE);
//            mopub banner
            rootView.findViewById(R.id.mopub_banner).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdLoaded(String whichAd) {
        injectBannerStatus();
        showAdBanner(whichAd);
    }
}
