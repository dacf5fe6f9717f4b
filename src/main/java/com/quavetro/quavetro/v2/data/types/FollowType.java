/*
 * Names the two follow directions, FOLLOWED and FOLLOWING, as enum constants.
 */
package com.quavetro.quavetro.v2.data.types;

public enum FollowType {
    FOLLOWED,
    FOLLOWING
}
