// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-login), written from the app's callers
// (LoginActivity): what a successful login hands the app.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    /** The stand-in's constructor (the SDK's also takes the granted and denied permissions). */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
