/*
 * Stand-in for Firebase Messaging (RemoteMessage): a pushed message with its sender, data,
 * collapse key and notification, built by whoever delivers it.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final String collapseKey;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, String collapseKey, Notification notification) {
        this.from = from;
        this.data = data;
        this.collapseKey = collapseKey;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;
        private final String bodyLocalizationKey;

        public Notification(String body, String bodyLocalizationKey) {
            this.body = body;
            this.bodyLocalizationKey = bodyLocalizationKey;
        }

        public String getBody() {
            return body;
        }

        public String getBodyLocalizationKey() {
            return bodyLocalizationKey;
        }
    }
}
