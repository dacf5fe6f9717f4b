// Stand-in for the Facebook SDK 4.x, written from the app's callers: NOT a library member. Keeps the current
// AccessToken and Profile in the running application's shared preferences, so they survive the app's activities
// and are gone on a fresh install (a new Robolectric application). Without a running application it keeps them
// in memory only.
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

final class CurrentLogin {
    private static final String PREFS = "facebook_login";
    private static final String USER_ID = "user_id";
    private static final String TOKEN = "token";
    private static final String PROFILE_ID = "profile_id";
    private static final String PROFILE_NAME = "profile_name";

    private static boolean loaded;
    private static Application owner;
    private static AccessToken token;
    private static Profile profile;

    private CurrentLogin() {
    }

    static synchronized AccessToken token() {
        sync();
        return token;
    }

    static synchronized void setToken(AccessToken accessToken) {
        sync();
        token = accessToken;
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        if (accessToken == null) {
            prefs.edit().remove(USER_ID).remove(TOKEN).apply();
        } else {
            prefs.edit().putString(USER_ID, accessToken.getUserId()).putString(TOKEN, accessToken.getToken()).apply();
        }
    }

    static synchronized Profile profile() {
        sync();
        return profile;
    }

    static synchronized void setProfile(Profile newProfile) {
        sync();
        profile = newProfile;
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        if (newProfile == null) {
            prefs.edit().remove(PROFILE_ID).remove(PROFILE_NAME).apply();
        } else {
            prefs.edit().putString(PROFILE_ID, newProfile.id()).putString(PROFILE_NAME, newProfile.getName()).apply();
        }
    }

    // (Re)loads the state when the running application changed since the last look.
    private static void sync() {
        Application app = ActivityThread.currentApplication();
        if (loaded && app == owner) return;
        loaded = true;
        owner = app;
        token = null;
        profile = null;
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        String userId = prefs.getString(USER_ID, null);
        String tokenString = prefs.getString(TOKEN, null);
        if (userId != null && tokenString != null) token = new AccessToken(tokenString, userId);
        String profileId = prefs.getString(PROFILE_ID, null);
        if (profileId != null) profile = new Profile(profileId, prefs.getString(PROFILE_NAME, null));
    }

    private static SharedPreferences prefs() {
        return owner == null ? null : owner.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
