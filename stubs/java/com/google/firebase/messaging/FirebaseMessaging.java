// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): a push
// service, not reachable here; it keeps the topics it is asked to unsubscribe from.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final List<String> unsubscribedTopics = new ArrayList<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        unsubscribedTopics.add(topic);
    }
}
