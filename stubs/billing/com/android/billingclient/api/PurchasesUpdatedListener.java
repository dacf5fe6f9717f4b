// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient:billing), written from
// the app's callers: told the outcome of each launchBillingFlow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
