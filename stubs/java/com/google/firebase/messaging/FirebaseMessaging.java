// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): a push
// service, not reachable here; there are no topics to unsubscribe from.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
