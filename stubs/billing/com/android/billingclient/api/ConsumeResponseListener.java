// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient:billing), written from
// the app's callers: receives the answer of consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
