// Stand-in for the maker's FCM messaging service: the members this app calls. A message with
// data goes to DataMessageReceived (text under "message"), any other to MessageReceived (the
// notification body); both post the text as a notification on the app's default channel. A new
// token is kept in the app's token preference (string resources preference_name_repro_token and
// preference_key_repro_token).
package com.renralia.vcode.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class VCFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!remoteMessage.getData().isEmpty()) {
            DataMessageReceived(remoteMessage);
        } else {
            MessageReceived(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        getSharedPreferences(string("preference_name_repro_token"), MODE_PRIVATE).edit()
                .putString(string("preference_key_repro_token"), token).apply();
    }

    private String string(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    protected void DataMessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage.getData().get("message"));
    }

    protected void MessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage.getNotification().getBody());
    }

    private void showNotification(String message) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, string("notification_default_channel_id"));
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getResources().getIdentifier("icon_push_small", "drawable", getPackageName()));
        builder.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
        builder.setContentText(message);
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
