/*
 * A Firebase messaging service that lets its base class handle each incoming message first and
 * then keeps the text. For a data message that is the "message" data entry; for a notification
 * message it is the notification body.
 */
package com.renralia.joshige.makai.en.notification;

import com.google.firebase.messaging.RemoteMessage;
import com.renralia.vcode.fcm.VCFirebaseMessagingService;

public class RemoteNotificationReceiver extends VCFirebaseMessagingService {
    private String message = "";

    public RemoteNotificationReceiver()
    {
    }
    @Override
    protected void DataMessageReceived( RemoteMessage remoteMessage )
    {
        super.DataMessageReceived( remoteMessage );
        message = remoteMessage.getData().get("message");
    }
    @Override
    protected void MessageReceived( RemoteMessage remoteMessage )
    {
        super.MessageReceived( remoteMessage );
        message = remoteMessage.getNotification().getBody();
    }
}
