/*
 * Cancels a scheduled local notification alarm, identified by a tag read from the parameter
 * holder. cancel wraps the tag in LocalNotificationCancelEntity and rejects a negative tag. A
 * valid tag goes to localPushCancelInJava, which rebuilds a PendingIntent matching the one
 * LocalNotificationSetter scheduled and cancels it through the shared AlarmManager. isSuccess
 * reports whether that point was reached.
 */
package com.renralia.joshige.makai.en.notification;

import android.app.PendingIntent;
import android.content.Intent;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.ParameterHolder;

/**
 * ローカルプッシュ削除クラス
 */
public class LocalNotificationCanceler
{
    /** 成功フラグ */
    private boolean isSuccess = false;
    /** Intent パラメータ */
    private final ParameterHolder paramHolder;

    /**
     * コンストラクタ
     */
    public LocalNotificationCanceler()
    {
        paramHolder = null;
    }

    /**
     * コンストラクタ
     *
     * @param paramHolder Intent パラメータ
     */
    public LocalNotificationCanceler(ParameterHolder paramHolder)
    {
        this.paramHolder = paramHolder;
    }

    /**
     * 削除実行
     */
    public void cancel()
    {
        LocalNotificationCancelEntity entity = null;
        // With the no-argument constructor paramHolder is null, so this throws and the catch
        // returns with isSuccess still false; any other exception from reading the tag ends the
        // same way.
        try
        {
            int tag = paramHolder.getInt(App.getInstance().getString(
                R.string.param_name_notification_type));
            entity = new LocalNotificationCancelEntity(tag);
        }
        catch (Exception e)
        {
        	return;
        }

        if (entity.isValid())
        {
            localPushCancelInJava(entity);
            isSuccess = true;
        }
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
     * ローカルプッシュ処理削除
     *
     * @param entity ローカルプッシュ削除クラス
     */
    public void localPushCancelInJava(LocalNotificationCancelEntity entity)
    {
    	int tag = entity.getTag();

        Intent intent = LocalPushSingleton.getInstance().localPushIntent;
        // AlarmManager matches on the action, the target class and the request code tag, and these
        // match the setter's; extras take no part in that match.
        intent.setAction("alartAction");
        intent.putExtra("message", "");
        intent.putExtra("notification_id", tag);

        PendingIntent newPendingIntent = PendingIntent.getBroadcast(
            App.getInstance().getApplicationContext(),
            tag,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        );

        LocalPushSingleton.getInstance().alarmManager.cancel(newPendingIntent);
    }
}
