// Stand-in for Firebase Cloud Messaging's RemoteMessage: one push with its data map and a
// message id. The pushes here are data messages, so there is no notification part.
// Not the real library.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RemoteMessage {
    private final String messageId = "0:" + UUID.randomUUID();
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Always null: data messages carry no notification part. */
    public Notification getNotification() {
        return null;
    }

    /** The title and body a notification message would carry. */
    public static final class Notification {
        private Notification() {
        }
    }
}
