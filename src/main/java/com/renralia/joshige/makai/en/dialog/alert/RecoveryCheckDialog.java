/*
 * Asks whether to restore data, with Yes and No buttons. Yes shows a progress dialog, stores it in
 * the static AppTopActivity.dialog, and then starts recovery through RecoveryStartService. No
 * clears AppTopActivity.isDisplayLock.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.makai.en.service.RecoveryStartService;

public class RecoveryCheckDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public RecoveryCheckDialog(Activity context) {
        super(
                context,
                "",
                context.getString(R.string.recovery_check_message),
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
        // データ復元処理を行う
        RecoveryStartService recoveryStartService = new RecoveryStartService(context);
        // Runs after the progress dialog is shown, so the dialog is on screen while recovery
        // works. The same sequence appears in NewGameDialog and RecoveryErrorDialog.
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
