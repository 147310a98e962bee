package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here). There is no
 * push transport: a push is delivered by calling onMessageReceived with a RemoteMessage, a token
 * refresh by calling onNewToken.
 */
public class FirebaseMessagingService extends Service {

    /** A push arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The registration token changed. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
