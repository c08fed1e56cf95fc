// Stands in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
// (Firebase is not served). A plain service: with no Firebase there is no push channel, so the app's
// subclass is called only when something hands it a message or a token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    /**
     * Nothing here turns incoming intents into these callbacks, unlike Firebase's service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
