// Stand-in for Firebase Cloud Messaging 17.x (com.google.firebase:firebase-messaging), written from the app's
// callers (services/FirebaseMessageService.kt): a received push message. Made from the extras of the delivering
// intent, or by a test with RemoteMessage.Builder.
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

    /** Builds a message, as a test (or an upstream sender) does. */
    public static class Builder {
        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
            if (to == null || to.isEmpty()) throw new IllegalArgumentException("Invalid to: " + to);
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            Bundle all = new Bundle(bundle);
            for (Map.Entry<String, String> entry : data.entrySet()) all.putString(entry.getKey(), entry.getValue());
            return new RemoteMessage(all);
        }
    }
}
