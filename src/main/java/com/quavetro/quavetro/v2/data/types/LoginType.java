/*
 * Lists the two supported login kinds as enum constants.
 */
package com.quavetro.quavetro.v2.data.types;

public enum LoginType {
    Facebook,
    Twitter
}
