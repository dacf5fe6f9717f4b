/*
 * Holds three fixed product id strings, returned as one shared list.
 */
package com.quavetro.quavetro.v2.viewmodels;

import java.util.List;

public final class CoinProductIds {
    /**
     * Arrays.asList makes the list fixed-size, so add or remove on it throws
     * UnsupportedOperationException.
     */
    private static final List<String> PRODUCT_IDS = java.util.Arrays.asList(new String[] {
            "buy_coins_100",
            "buy_coins_200",
            "buy_coins_500"
    });

    public static final List<String> getProductIds() {
        return PRODUCT_IDS;
    }
}
