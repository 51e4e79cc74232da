/*
 * Shows the recovery SNS id inside the message and lets the user choose a new game or a data
 * restore. New game chains to a ResetCheckDialog for confirmation. Data restore shows a progress
 * dialog and then starts recovery. Both dialogs are stored in static AppTopActivity fields, so
 * code outside this class can reach them.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.makai.en.service.RecoveryStartService;
import com.renralia.joshige.makai.en.util.ConfirmResult;

/**
 * Recovery_snsIDを表示し、新規ゲーム開始かデータ復元かを選択させるクラス
 */
public class NewGameDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param context 表示したい画面
     */
    public NewGameDialog(Activity context) {
        super(
                context,
                "",
                (context.getString(R.string.new_game_message)
                        + ConfirmResult.getRecoverySnsId() + ")"),
                context.getString(R.string.new_game),
                context.getString(R.string.data_restore)
        );
    }

    /**
     * ダイアログの新規ゲームボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        // ダイアログの表示
        AppTopActivity.alertDialog = new ResetCheckDialog(context);
        // Stored in AppTopActivity.alertDialog before it is shown, replacing whatever dialog that
        // field held.
        AppTopActivity.alertDialog.show();
    }

    /**
     * ダイアログのデータ復元ボタンがクリックされた時の処理
     */
    @Override
    protected void onClickNegativeButton() {
        // プログレスダイアログ生成
        AppTopActivity.dialog = new RestoringDataProgressDialog(context);
        // プログレスダイアログ表示
        AppTopActivity.dialog.show();
        // データ復元処理を行う
        RecoveryStartService recoveryStartService = new RecoveryStartService(context);
        // Recovery starts only after the progress dialog is showing, and the service gets the same
        // Activity as this dialog.
        recoveryStartService.executeDataRecovery();
    }
}
