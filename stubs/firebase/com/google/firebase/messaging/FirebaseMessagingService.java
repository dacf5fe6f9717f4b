// Stand-in for Firebase Cloud Messaging 17.x (com.google.firebase:firebase-messaging), written from the app's
// callers (services/FirebaseMessageService.kt): the push service's base class. It receives nothing from Google:
// onMessageReceived and onNewToken run only when something starts the service with the intents the library
// delivers (action com.google.firebase.MESSAGING_EVENT with the message's data as extras, or
// com.google.firebase.messaging.NEW_TOKEN with a "token" extra) or calls them directly, as a test may.
// Unlike the library, which uses a worker thread, the stand-in calls them on the thread that starts the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String EXTRA_TOKEN = "token";

    public FirebaseMessagingService() {
    }

    /** Called for a data message. The library's does nothing. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called with a new registration token. The library's does nothing. */
    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_MESSAGING_EVENT.equals(action)) {
                    Bundle extras = intent.getExtras();
                    onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
                } else if (ACTION_NEW_TOKEN.equals(action)) {
                    onNewToken(intent.getStringExtra(EXTRA_TOKEN));
                }
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
