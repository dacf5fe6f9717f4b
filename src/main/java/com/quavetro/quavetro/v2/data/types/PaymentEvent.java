/*
 * Lists six payment event kinds as enum constants, ending with OTHER.
 */
package com.quavetro.quavetro.v2.data.types;

public enum  PaymentEvent {
    FREE,
    YOUR_CLAPS,
    SOMEONE_CLAPS,
    YOU_REVEALED,
    SOMEONE_REVEALED,
    OTHER
}
