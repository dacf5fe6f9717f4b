// Stand-in for Firebase Cloud Messaging 17.x (com.google.firebase:firebase-messaging), written from the app's
// callers (services/FirebaseMessageService.kt): a received push message. Made from the extras of the delivering
// intent.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    /** A message from the extras of the delivering intent. */
    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    /**
     * The message's data: its string extras without the library's own keys ("google.*", "gcm.*", "from",
     * "message_type", "collapse_key").
     */
    @SuppressWarnings("deprecation") // Bundle.get: the extras are read whatever their type
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String)) continue;
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                        || key.equals("message_type") || key.equals("collapse_key")) continue;
                map.put(key, (String) value);
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }
}
