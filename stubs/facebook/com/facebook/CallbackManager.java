// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-core), written from the app's callers
// (LoginActivity): the object an activity hands its activity results to. The stand-in's login answers on its
// own (see LoginManager), so no activity result carries a stand-in answer and onActivityResult handles none.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when the result belonged to a Facebook request; the stand-in's never do. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
