/*
 * StoredValue whose codec and storage both use String.
 */
package com.quavetro.quavetro.v2.core.contract

abstract class StringValue<Type>(
    key: String,
    storage: Preference<String>
) : StoredValue<Type, String>(key, storage)
