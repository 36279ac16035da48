// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging: only
// androidx-era versions are served, and Firebase Cloud Messaging is not reachable here). Nothing
// is pushed to it here; a test can call onMessageReceived / onNewToken on the app's subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
