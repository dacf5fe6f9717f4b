/*
 * Writes and reads values of one type, each stored under a string key.
 */
package com.quavetro.quavetro.v2.core.contract;

public interface Preference<Type> {

    void write(String key, Type value);

    Type get(String key);
}
