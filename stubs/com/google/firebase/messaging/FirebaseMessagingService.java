// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service that is
// handed each RemoteMessage through onMessageReceived and each new registration token through
// onNewToken (nothing delivers messages or tokens here but tests).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
