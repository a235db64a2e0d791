/*
 * Stand-in for the app store's purchase record: what was bought, under which order.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String orderId;

    public Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}
