// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service that is
// handed each RemoteMessage through onMessageReceived (nothing delivers messages here but tests).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
