/*
 * Holds one Intent aimed at LocalNotificationReceiver and the system AlarmManager, shared by
 * LocalNotificationSetter and LocalNotificationCanceler. Each of them overwrites the action and
 * extras of that one Intent before wrapping it. The instance is built at class load, which needs
 * App.getInstance() to be ready.
 */
package com.renralia.joshige.makai.en.notification;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;

import com.renralia.joshige.makai.en.App;

/**
 * LocalPush管理シングルトン
 *
 */
public class LocalPushSingleton
{
    /** インスタンス */
    private static final LocalPushSingleton instance = new LocalPushSingleton();
    /** Intent */
    public Intent localPushIntent = null;
    /** アラームマネージャ */
    public AlarmManager alarmManager = null;

    /**
     * コンストラクタ
     */
    private LocalPushSingleton()
    {
        localPushIntent = new Intent(
            App.getInstance().getApplicationContext(),
            LocalNotificationReceiver.class
        );
        alarmManager = (AlarmManager) App.getInstance().getSystemService(Service.ALARM_SERVICE);
    }

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public static LocalPushSingleton getInstance()
    {
        return instance;
    }
}
