/*
 * Robolectric tests for the remove-ads purchase. One test shows that buying before the store has
 * answered only toasts the failure. The other uses a shadowed store that reports remove_ads as
 * owned and follows the paid state from the first launch into the home page's banner and
 * JavaScript bridge.
 */
package helpers;

import static mx.obrotro.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import mx.obrotro.MainActivity;
import mx.obrotro.ui.HomeFragment;
import st.obrotro.R;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    /** Test-only: a store that says remove-ads was bought. */
    @Implements(BillingClient.class)
    public static class PaidStore {
        /**
         * Replaces the owned-purchase query so that setup always finds one purchase of the asked
         * SKU with a fixed order id.
         */
        @Implementation
        protected List<Purchase> queryPurchases(String sku) {
            return Collections.singletonList(new Purchase(sku, "GPA.3372-1234"));
        }
    }

    /**
     * isPaidUser is static and outlives the activity, so it is cleared after each test to keep a
     * paid state from leaking into later tests.
     */
    @After
    public void forgetPurchase() {
        MainActivity.isPaidUser = false;
    }

    @Test
    public void removeAdsBeforeTheStoreAnswersSaysItCannotBuy() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // removeAds runs right after the constructor, before the setup callback, so connected is
        // still false and the failure toast appears.
        new PurchaseManager(activity).removeAds();
        assertEquals(activity.getString(R.string.constatus), ShadowToast.getTextOfLatestToast());
        // Even after the looper runs, the default store reports nothing owned, so the user stays
        // unpaid.
        idle(10);
        assertFalse(MainActivity.isPaidUser);
    }

    /**
     * The billing package must be instrumented for the PaidStore shadow to replace its method.
     */
    @Test
    @Config(shadows = PaidStore.class, instrumentedPackages = "com.android.billingclient")
    public void paidUserGetsNoBannerAndItsOrderId() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(10);
        assertTrue(MainActivity.isPaidUser);
        // The second launch opens the home page through the deep-link intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("obrotro://home"), RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(10);
        assertFalse(MainActivity.adManager.isBannerLoaded());
        WebView webView = home.findViewById(R.id.webView);
        // No JavaScript was evaluated, so the bannerAdloaded() call seen for unpaid users never
        // ran.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        HomeFragment.JsBridge bridge = (HomeFragment.JsBridge) shadowOf(webView).getJavascriptInterface("JSInterface");
        assertTrue(bridge.isPaidUser());
        // The bridge joins the saved SKU and order id with " || ".
        assertEquals("remove_ads || GPA.3372-1234", bridge.paid_orderId());
    }
}
