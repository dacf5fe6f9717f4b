// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:twitter-core), written from the app's callers
// (LoginActivity): what a successful request hands its callback.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    /** The stand-in's constructor (the kit's also takes the HTTP response, which the app never reads). */
    public Result(T data) {
        this.data = data;
    }
}
