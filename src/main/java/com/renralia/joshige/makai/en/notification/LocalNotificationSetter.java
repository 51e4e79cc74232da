/*
 * Reads a local notification request from a ParameterHolder and schedules an AlarmManager alarm
 * that later broadcasts to LocalNotificationReceiver. set reads the message, the tag and either a
 * date or a delay, then builds and checks a LocalNotificationSetEntity. setLocalPushInJava fills
 * the shared Intent from LocalPushSingleton and wraps it in a broadcast PendingIntent keyed by
 * tag. It then replaces any alarm set for that tag. isSuccess turns true only after that
 * scheduling returns.
 */
package com.renralia.joshige.makai.en.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.ParameterHolder;

import java.net.URLDecoder;

/**
 * ローカルプッシュ設定
 *
 */
public class LocalNotificationSetter
{
    /** 成功フラグ */
    private boolean isSuccess = false;
    /** Intent パラメータ */
    private final ParameterHolder paramHolder;

    /**
     * コンストラクタ
     */
    public LocalNotificationSetter()
    {
        paramHolder = null;
    }

    /**
     * コンストラクタ
     *
     * @param paramHolder Intent パラメータ
     */
    public LocalNotificationSetter(ParameterHolder paramHolder)
    {
        this.paramHolder = paramHolder;
    }

    /**
     * 設定
     */
    public void set()
    {
        LocalNotificationSetEntity entity = null;

        // Any exception here ends set quietly with isSuccess false. This includes the null
        // paramHolder left by the no-argument constructor, a failed decode and a bad date string.
        try
        {
            String messages = paramHolder.getString(App.getInstance().getString(
            		R.string.param_name_notification_message));
            if (messages.equals(""))
            {
            	return;
            }
            // The message arrives URL-encoded and is decoded only after the empty check, so "%20"
            // and "+" both become spaces.
            messages = URLDecoder.decode(messages, "UTF-8");
            int tag = paramHolder.getInt(App.getInstance().getString(
                R.string.param_name_notification_type));

            // A date parameter takes priority; the delay in seconds is read only when no date is
            // present.
            if ( paramHolder.containsParam(App.getInstance().getString(R.string.param_name_notification_date)) )
            {
                String date = paramHolder.getString(App.getInstance().getString(
                    R.string.param_name_notification_date));
                entity = new LocalNotificationSetEntity(messages, tag, date);
            }
            else
            {
                int delay = paramHolder.getInt(App.getInstance().getString(
                    R.string.param_name_notification_delay));
                entity = new LocalNotificationSetEntity(messages, tag, delay);
            }
        }
        catch (Exception e)
        {
        	return;
        }

        // An entry with an empty message, a non-positive delay or a negative tag is dropped. This
        // includes a date more than seven days ahead, which gives a delay of 0.
        if (! entity.isValid())
        {
        	return;
        }

        setLocalPushInJava(entity);
        isSuccess = true;
    }

    /**
     * 成功判定
     *
     * @return true：成功、false：失敗
     */
    public boolean isSuccess()
    {
        return isSuccess;
    }

    /**
     * ローカルプッシュ設定処理
     *
     * @param entity ローカルプッシュエンティティ
     */
    public void setLocalPushInJava(LocalNotificationSetEntity entity)
    {
        String messages = entity.getMessages();
        int delay = entity.getDelay();
        int tag = entity.getTag();
        if (messages.equals(""))
        {
            return;
        }

        Intent intent = LocalPushSingleton.getInstance().localPushIntent;
        intent.setAction("alartAction");
        intent.putExtra("message", messages);
        intent.putExtra("notification_id", tag);
        // The channel comes from the tag mapping, and BaseNotificationReceiver posts on it.
        intent.putExtra("channel_id", NotificationSettings.getChannelIdByTag(tag));
        PendingIntent newPendingIntent = null;
        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT puts the new extras into any existing PendingIntent with this
        // tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            newPendingIntent = PendingIntent.getBroadcast(
                    App.getInstance().getApplicationContext(),
                    tag,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            newPendingIntent = PendingIntent.getBroadcast(
                    App.getInstance().getApplicationContext(),
                    tag,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        long currentTime = System.currentTimeMillis();

        // Cancelling first means a repeated tag leaves one alarm, at the new time. RTC counts
        // wall-clock time and does not wake the device.
        LocalPushSingleton.getInstance().alarmManager.cancel(newPendingIntent);
        LocalPushSingleton.getInstance().alarmManager.set(
            AlarmManager.RTC,
            currentTime + delay,
            newPendingIntent
        );
    }
}
