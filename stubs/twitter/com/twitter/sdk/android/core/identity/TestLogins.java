// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:twitter-core), written from the app's callers:
// NOT a library member. The one test hook: a test (or the app's start settings) gives the account that the next
// TwitterAuthClient.authorize returns. Without one, authorization fails as cancelled. No app code calls it.
package com.twitter.sdk.android.core.identity;

public final class TestLogins {
    private static Account next;

    private TestLogins() {
    }

    /**
     * The next authorize succeeds as this user: id, screen name, OAuth token and secret (token and secret
     * non-empty).
     */
    public static synchronized void giveNextLogin(long userId, String userName, String token, String secret) {
        if (token == null || token.isEmpty() || secret == null || secret.isEmpty()) {
            throw new IllegalArgumentException("token and secret must not be empty");
        }
        next = new Account(userId, userName, token, secret);
    }

    /** The account given for the next authorize, once; null when none was given. */
    static synchronized Account take() {
        Account account = next;
        next = null;
        return account;
    }

    static final class Account {
        final long userId;
        final String userName;
        final String token;
        final String secret;

        Account(long userId, String userName, String token, String secret) {
            this.userId = userId;
            this.userName = userName;
            this.token = token;
            this.secret = secret;
        }
    }
}
