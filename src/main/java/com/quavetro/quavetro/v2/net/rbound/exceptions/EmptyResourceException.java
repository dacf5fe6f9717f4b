/*
 * A checked exception with a fixed message about a missing NetworkResource.
 */
package com.quavetro.quavetro.v2.net.rbound.exceptions;

public final class EmptyResourceException extends Exception {

    public EmptyResourceException() {
        super("No NetworkResource was provided in ::responseWith");
    }
}
