// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:twitter-core), written from the app's callers
// (LoginActivity). It opens no authorization screen and talks to no server: authorize hands the app the account a
// test gave with TestLogins.giveNextLogin and otherwise fails as cancelled. Like the kit, on success it makes the
// session the active one before calling success. The answer is posted to the main looper after the call returns
// (the kit answers later too, through onActivityResult); an activity destroyed by then gets no answer.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final String TAG = "Twitter";

    private final SessionManager<TwitterSession> sessionManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean authorizing;

    public TwitterAuthClient() {
        sessionManager = TwitterCore.getInstance().getSessionManager();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) throw new IllegalArgumentException("Activity must not be null.");
        if (callback == null) throw new IllegalArgumentException("Callback must not be null.");
        if (activity.isFinishing()) {
            Log.e(TAG, "Cannot authorize, activity is finishing.");
            return;
        }
        synchronized (this) {
            if (authorizing) {
                callback.failure(new TwitterException("Authorize already in progress"));
                return;
            }
            authorizing = true;
        }
        final TestLogins.Account account = TestLogins.take();
        mainHandler.post(() -> {
            synchronized (this) {
                authorizing = false;
            }
            if (activity.isDestroyed()) return;
            if (account == null) {
                callback.failure(new TwitterException("Authorization failed, request was canceled."));
                return;
            }
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(account.token, account.secret), account.userId, account.userName);
            sessionManager.setActiveSession(session);
            callback.success(new Result<>(session));
        });
    }

    /** The stand-in's answers don't come as activity results: this handles none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
