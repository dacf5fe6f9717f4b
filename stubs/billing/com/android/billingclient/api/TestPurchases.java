// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient:billing), written from
// the app's callers: NOT a library member. The one test hook: a test calls approveNextPurchase() so that the next
// launchBillingFlow (of any BillingClient) completes with OK and a Purchase. No app code calls it.
package com.android.billingclient.api;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TestPurchases {
    private static final AtomicBoolean approveNext = new AtomicBoolean(false);

    private TestPurchases() {
    }

    /** Makes the next launchBillingFlow buy its product instead of reporting USER_CANCELED. For tests only. */
    public static void approveNextPurchase() {
        approveNext.set(true);
    }

    /** True once after approveNextPurchase(). */
    static boolean takeApproval() {
        return approveNext.getAndSet(false);
    }
}
