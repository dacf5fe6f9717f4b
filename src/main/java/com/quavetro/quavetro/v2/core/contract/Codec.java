package com.quavetro.quavetro.v2.core.contract;

/**
 * Converts between From and To; deserialize takes a serialized To back to From.
 */
public interface Codec<From, To> {

    To serialize(From from);

    From deserialize(To serialized);
}
