/*
 * Handles the remove-ads purchase. The constructor opens a store connection, and once setup
 * reports OK it asks for owned purchases and saves them. removeAds starts the billing flow, or
 * shows the failure toast if the connection is not ready. Store results come back through
 * onPurchasesUpdated into the same save path, which sets MainActivity's static paid flag and the
 * SKU_subs and orderId_subs preferences.
 */
package helpers;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import mx.obrotro.MainActivity;
import st.obrotro.R;

/**
 * The remove-ads purchase: asks the store whether it is owned, and starts it.
 */
public class PurchaseManager implements BillingClient.PurchasesUpdatedListener {
    /**
     * The product id used both for the owned-purchase query at setup and for the billing flow that
     * removeAds launches.
     */
    static final String SKU = "remove_ads";

    private final Activity activity;
    private final PrefHelper prefs;
    private final BillingClient client;
    /**
     * Stays false until the setup callback reports OK. A call to removeAds before then, or after a
     * failed setup, only shows the toast.
     */
    private boolean connected = false;

    public PurchaseManager(Activity activity) {
        this.activity = activity;
        this.prefs = new PrefHelper(activity);
        this.client = new BillingClient(activity, this);
        client.startConnection(new BillingClient.StateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                connected = responseCode == BillingClient.OK;
                if (connected) {
                    savePurchases(client.queryPurchases(SKU));
                }
            }
        });
    }

    public void removeAds() {
        if (connected) {
            client.launchBillingFlow(activity, SKU);
        } else {
            showFailure();
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A null or empty list is treated as a failure, the same as a non-OK response code.
        if (responseCode == BillingClient.OK && purchases != null && !purchases.isEmpty()) {
            savePurchases(purchases);
        } else {
            showFailure();
        }
    }

    /**
     * Each purchase in the list marks the user as paid. When there are several, the last one's SKU
     * and order id overwrite the earlier ones.
     */
    private void savePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            MainActivity.isPaidUser = true;
            prefs.setPref("SKU_subs", purchase.getSku());
            prefs.setPref("orderId_subs", purchase.getOrderId());
        }
    }

    private void showFailure() {
        Toast.makeText(activity, activity.getResources().getString(R.string.constatus), Toast.LENGTH_LONG).show();
    }
}
