// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-core), written from the app's callers
// (LoginActivity, SettingsController, MainActivity): the signed-in user's id and token. The current token is
// kept, as the SDK keeps it, in the application's shared preferences (see CurrentLogin); only a login of the
// stand-in LoginManager or the app's own setCurrentAccessToken call sets it.
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;

    /** The stand-in's constructor (the SDK's takes more parameters the app never reads). */
    public AccessToken(String accessToken, String userId) {
        if (accessToken == null || accessToken.isEmpty()) throw new IllegalArgumentException("accessToken must not be empty");
        if (userId == null || userId.isEmpty()) throw new IllegalArgumentException("userId must not be empty");
        this.token = accessToken;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return CurrentLogin.token();
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        CurrentLogin.setToken(accessToken);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
