package com.quavetro.quavetro.v2.core.contract

/**
 * Uses a [Codec] to encode data to be stored with a [Preference]
 * @param key primary identifier used in encoding / persistence with [Preference]
 * @param storage [Preference] used to store data
 */
abstract class StoredValue<Type, StorageType>(
    private val key: String,
    private val storage: Preference<StorageType>
) : Codec<Type, StorageType> {

    /**
     * deserialize receives whatever storage.get returns for the key, including its result when nothing
     * has been written yet.
     */
    fun load(): Type? = deserialize(storage.get(key))

    fun get() = load()

    fun set(value: Type) = storage.write(key, serialize(value))

    /**
     * The default is returned only when deserialize yields null and is never written back to storage.
     */
    fun getOrDefault(value: Type & Any): Type & Any = get() ?: value
}
