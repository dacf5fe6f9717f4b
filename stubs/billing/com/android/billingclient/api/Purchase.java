// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient:billing), written from
// the app's callers: a purchase the stand-in made (only after TestPurchases.approveNextPurchase), and the result of
// queryPurchases.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final String orderId;

    Purchase(String sku, String purchaseToken, String orderId) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "Purchase{" + sku + ", " + orderId + "}";
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
