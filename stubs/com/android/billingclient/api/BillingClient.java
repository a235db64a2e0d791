/*
 * Stand-in for the app store's billing client (the store and its billing service are not rebuilt
 * here). It answers as the store does for a user who has paid nothing: the connection is made,
 * no purchase is owned, and a purchase flow never goes through. All answers come on the main
 * looper, as the store's would.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int ITEM_UNAVAILABLE = 4;

    public interface StateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final StateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    public List<Purchase> queryPurchases(String sku) {
        return new ArrayList<>();
    }

    public void launchBillingFlow(Activity activity, String sku) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(ITEM_UNAVAILABLE, null);
            }
        });
    }
}
