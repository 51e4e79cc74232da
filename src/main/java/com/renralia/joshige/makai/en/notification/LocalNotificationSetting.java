/*
 * Keeps the app-wide on/off switch for local notifications, both in memory and in
 * SharedPreferences. The single instance is created when the class loads and reads the stored flag
 * then, defaulting to true when nothing was saved. setAppSetting changes only the in-memory value,
 * so saveAppSetting must follow to keep it. getAppSetting and isValid both report the in-memory
 * value.
 */
package com.renralia.joshige.makai.en.notification;

import android.app.Activity;
import android.content.SharedPreferences;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;

/**
 * ローカルプッシュ通知管理クラス
 *
 */
public class LocalNotificationSetting
{
    /** シングルトン */
    private static LocalNotificationSetting instance = new LocalNotificationSetting();

    /** 有効フラグ */
    private boolean isValidForApp = false;

    /**
     * コンストラクタ
     */
    private LocalNotificationSetting()
    {
        // This runs during class initialisation, so App.getInstance() must already return the
        // application by the first use of this class.
        isValidForApp = loadAppSetting();
    }

    /**
     * 通知管理クラス取得
     *
     * @return 通知管理クラス
     */
    public static LocalNotificationSetting getInstance()
    {
        return instance;
    }

    /**
     * 有効判定取得
     *
     * @return true：有効、false：無効
     */
    public boolean getAppSetting()
    {
        return isValidForApp;
    }

    /**
     * 有効判定設定
     *
     * @param isValidForApp 有効判定
     */
    public void setAppSetting(boolean isValidForApp)
    {
        this.isValidForApp = isValidForApp;
    }

    /**
     * 有効判定
     *
     * @return true：有効、false：無効
     */
    public boolean isValid()
    {
        boolean isValid = false;
        if (isValidForApp)
        {
            isValid = true;

        }

        return isValid;
    }

    /**
     * 設定保存
     */
    public void saveAppSetting()
    {
        SharedPreferences.Editor  editor = App.getInstance()
            .getSharedPreferences(
                App.getInstance().getString(R.string.preference_name_local_push),
                Activity.MODE_PRIVATE)
            .edit();

        editor.putBoolean(
            App.getInstance().getString(R.string.preference_key_local_push_flag),
            isValidForApp
        );
        // commit writes to storage on the calling thread before it returns.
        editor.commit();
    }

    /**
     * 設定読込
     *
     * @return true：有効、false：無効
     */
    private boolean loadAppSetting()
    {
        return App.getInstance().getSharedPreferences(
            App.getInstance().getString(R.string.preference_name_local_push),
            Activity.MODE_PRIVATE)
            .getBoolean(
                App.getInstance().getString(R.string.preference_key_local_push_flag),
                true
            );
    }
}
