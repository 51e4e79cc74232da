// Stand-in for the maker's notification channel setup: the members this app calls. It creates
// the default channel (@string/notification_default_channel_id) and each channel named in
// @string/notification_group_mapping ("1-100:event,101-:news" gives event and news), with
// default importance and the id as the name.
package com.renralia.vcode.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class VCRegisterNotificationChannel {

    public void createFromRes(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(manager, getString(activity, "notification_default_channel_id"));

        String mappings = getString(activity, "notification_group_mapping");
        for (String mapping : mappings.split(",")) {
            String[] settingMaps = mapping.split(":");
            if (settingMaps.length == 2) {
                createChannel(manager, settingMaps[1]);
            }
        }
    }

    private void createChannel(NotificationManager manager, String channelId) {
        manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
    }

    // The app's string of that name (the app's R is not known to a library).
    private String getString(Activity activity, String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
