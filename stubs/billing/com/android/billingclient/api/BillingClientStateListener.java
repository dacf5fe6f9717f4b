// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient:billing), written from
// the app's callers: told when the connection to the (stand-in) billing service is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
