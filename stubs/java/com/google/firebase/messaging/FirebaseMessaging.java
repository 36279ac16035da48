// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging: only
// androidx-era versions are served, and Firebase Cloud Messaging is not reachable here): a topic
// subscription succeeds and nothing is ever pushed.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.<Void>forResult(null);
    }
}
