/*
 * An IOException subtype that carries a fixed message about missing network access.
 */
package com.quavetro.quavetro.v2.net.exceptions;

import java.io.IOException;

public final class NoConnectivityException extends IOException {

    public NoConnectivityException() {
        super("No network available, please check your WiFi or Data connection");
    }
}
