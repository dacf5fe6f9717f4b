// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient:billing), written from
// the app's callers. The stand-in talks to no store and answers unpaid: setup succeeds, SKU details
// come back for the ids asked (the id, a fixed stand-in price, the id as title), launchBillingFlow
// reports USER_CANCELED, queryPurchases finds nothing. Only after a test's own
// TestPurchases.approveNextPurchase() does the next launchBillingFlow report OK with a Purchase; such a
// purchase stays owned (queryPurchases lists it) until consumeAsync consumes it.
// Listeners are called on the main thread, after the call returns, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {

    /**
     * Only inapp is defined here, while the library's SkuType also has subs, and the response
     * codes below are only part of the library's BillingResponse set, with the same values.
     */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The price every stand-in SKU carries. */
    static final String STAND_IN_PRICE = "$0.99";

    private static final AtomicInteger purchaseCount = new AtomicInteger();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // purchases made and not yet consumed, by token
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Once set this stays true, because nothing here ever disconnects, unlike the library's
     * client, whose service connection can drop.
     */
    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.type())) {
            for (String sku : params.skus()) {
                details.add(new SkuDetails(sku, STAND_IN_PRICE, sku));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
        SkuDetails details = params == null ? null : params.skuDetails();
        if (details == null) return BillingResponse.DEVELOPER_ERROR;
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                if (purchase.getSku().equals(details.getSku())) {
                    mainHandler.post(() ->
                            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null));
                    return BillingResponse.ITEM_ALREADY_OWNED;
                }
            }
        }
        if (TestPurchases.takeApproval()) {
            int n = purchaseCount.incrementAndGet();
            Purchase purchase = new Purchase(details.getSku(), "stand-in-purchase-token-" + n, "GPA.STAND-IN-" + n);
            synchronized (owned) {
                owned.put(purchase.getPurchaseToken(), purchase);
            }
            final List<Purchase> bought = new ArrayList<>(Collections.singletonList(purchase));
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, bought));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        }
        return BillingResponse.OK;
    }

    /**
     * Unlike the library, which answers SERVICE_DISCONNECTED when the client is not ready, this
     * stub lists owned purchases whether or not startConnection has run, and any type other than
     * inapp gives an empty list.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (owned) {
                list.addAll(owned.values());
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code;
        if (!ready) {
            code = BillingResponse.SERVICE_DISCONNECTED;
        } else {
            synchronized (owned) {
                code = owned.remove(purchaseToken) != null ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(code, purchaseToken));
    }
}
