// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-login), written from the app's callers
// (LoginActivity, SettingsController). It shows no login screen and talks to no server: a login hands the app
// the account a test gave with TestLogins.giveNextLogin, and is otherwise cancelled. The answer goes to the
// callback registered last, posted to the main looper after the call returns (the SDK answers later too, through
// the activity's onActivityResult); an activity destroyed by then gets no answer, as with the SDK.
// On success the current AccessToken and Profile are set before the callback runs; logOut clears both.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import java.util.Collection;

public class LoginManager {
    private static volatile LoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) instance = new LoginManager();
            }
        }
        return instance;
    }

    /** The callback receives the answers of the logins started after this call. */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) throw new IllegalArgumentException("callbackManager must not be null");
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (activity == null) throw new IllegalArgumentException("activity must not be null");
        final FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        final TestLogins.Account account = TestLogins.take();
        mainHandler.post(() -> {
            if (activity.isDestroyed()) return;
            if (account == null) {
                if (target != null) target.onCancel();
                return;
            }
            AccessToken token = new AccessToken(account.token, account.userId);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(account.userId, account.name));
            if (target != null) target.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
