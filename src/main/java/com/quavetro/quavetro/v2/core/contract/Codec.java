package com.quavetro.quavetro.v2.core.contract;

/**
 * Converts between From and To; decode takes an encoded To back to From.
 */
public interface Codec<From, To> {

    To encode(From from);

    From decode(To u);
}
