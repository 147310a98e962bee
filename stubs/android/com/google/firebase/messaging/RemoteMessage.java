package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here). Built, like the real
 * one, from the message bundle: "from" is the sender, "gcm.n.body" the notification part's body,
 * every other key not starting with "gcm." or "google." is a data entry.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return data;
    }

    /** The notification part, or null when the message carries none. */
    public Notification getNotification() {
        return bundle.containsKey("gcm.n.body") ? new Notification(bundle.getString("gcm.n.body")) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
