/*
 * Reports a failed data recovery and offers to retry it. A retry repeats the steps of a first
 * attempt: a new progress dialog replaces whatever AppTopActivity.dialog held and is shown. A new
 * RecoveryStartService then runs recovery against this dialog's Activity.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.makai.en.service.RecoveryStartService;

/**
 * データ復旧処理が失敗した時のエラーを表示するためのダイアログ表示クラス
 */
public class RecoveryErrorDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param context データ取得失敗した画面
     */
    public RecoveryErrorDialog(Activity context) {
        // Yes retries recovery. No releases the display lock.
        super(
                context,
                "",
                context.getString(R.string.recovery_error_message),
                context.getString(R.string.yes),
                context.getString(R.string.no));
    }

    /**
     * ダイアログのYesボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        // プログレスダイアログ生成
        AppTopActivity.dialog = new RestoringDataProgressDialog(context);
        // プログレスダイアログ表示
        AppTopActivity.dialog.show();
        // 復旧処理を行う
        RecoveryStartService recoveryStartService = new RecoveryStartService(context);
        // Each retry makes a fresh service, and no state from the failed attempt is passed along
        // here.
        recoveryStartService.executeDataRecovery();
    }

    /**
     * ダイアログのNoボタンがクリックされた時の処理
     */
    @Override
    protected void onClickNegativeButton() {
        // 表示ロックの解除
        AppTopActivity.isDisplayLock = false;
    }
}
