// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-login), written from the app's callers:
// NOT a library member. The one test hook: a test (or the app's start settings) gives the account that the next
// LoginManager.logInWithReadPermissions returns. Without one, a login is cancelled. No app code calls it.
package com.facebook.login;

public final class TestLogins {
    private static Account next;

    private TestLogins() {
    }

    /** The next login succeeds as this user, with no profile name. */
    public static void giveNextLogin(String userId, String token) {
        giveNextLogin(userId, token, null);
    }

    /** The next login succeeds as this user (id and access token, both non-empty) with this profile name (may be null). */
    public static synchronized void giveNextLogin(String userId, String token, String name) {
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            throw new IllegalArgumentException("userId and token must not be empty");
        }
        next = new Account(userId, token, name);
    }

    /** The account given for the next login, once; null when none was given. */
    static synchronized Account take() {
        Account account = next;
        next = null;
        return account;
    }

    static final class Account {
        final String userId;
        final String token;
        final String name;

        Account(String userId, String token, String name) {
            this.userId = userId;
            this.token = token;
            this.name = name;
        }
    }
}
