/*
 * Registers notification channels and maps a local notification tag to a channel id. setChannel
 * hands the activity to VCRegisterNotificationChannel.createFromRes. getChannelIdByTag parses the
 * notification_group_mapping string resource. It returns the default channel resource when that
 * mapping is empty or when no entry matches.
 */
package com.renralia.joshige.makai.en.notification;

import android.app.Activity;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.vcode.fcm.VCRegisterNotificationChannel;

public class NotificationSettings {

    /** 通知チャンネルクラス */
    private final VCRegisterNotificationChannel vcRegisterNotificationChannel;

    /** コンストラクタ */
    public NotificationSettings()
    {
        vcRegisterNotificationChannel = new VCRegisterNotificationChannel();
    }

    public void setChannel(Activity activity)
    {
        vcRegisterNotificationChannel.createFromRes(activity);
    }

    public static String getChannelIdByTag(int tag)
    {
        String mappings = App.getInstance().getString(R.string.notification_group_mapping);
        if ( "".equals(mappings) )
        {
            return App.getInstance().getString(R.string.notification_default_channel_id);
        }

        // "タグ:チャンネル" または "開始-終了:チャンネル" をカンマ区切りで指定
        String[] mappingArray = mappings.split(",");
        // Entries are tried in order and the first match wins. For example, with
        // "1:a,10-20:b,30-:c", tag 15 gives b, tag 35 gives c and tag 5 gets the default. An entry
        // without exactly two colon-separated parts is skipped. A non-numeric bound throws
        // NumberFormatException to the caller.
        for ( String mapping: mappingArray )
        {
            String[] settingMaps = mapping.split(":");
            if ( settingMaps.length != 2 )
            {
                continue;
            }

            String key = settingMaps[0];
            String settingChannel_id = settingMaps[1];

            if ( key.contains("-"))
            {
                // The -1 limit keeps empty parts, so "-5" means tag <= 5 and "30-" means tag >=
                // 30. A key with two dashes splits into three parts and is skipped.
                String[] range = key.split("-", -1);
                if ( range.length != 2)
                {
                    continue;
                }
                if ("".equals(range[0]) && tag <= Integer.parseInt(range[1]) )
                {
                    return settingChannel_id;
                }
                if ("".equals(range[1]) && Integer.parseInt(range[0]) <= tag )
                {
                    return settingChannel_id;
                }
                if ( !"".equals(range[0]) && Integer.parseInt(range[0]) <= tag && tag <= Integer.parseInt(range[1]) )
                {
                    return settingChannel_id;
                }
            }
            else
            {
                if ( Integer.parseInt(key) == tag )
                {
                    return settingChannel_id;
                }
            }
        }

        return App.getInstance().getString(R.string.notification_default_channel_id);
    }
}
