/*
 * Confirms a data reset with Yes and No buttons. Yes starts the game through
 * GameStartService.executeGameStartTask; DataConfirmErrorDialog uses executeTaskAfterServiceCheck
 * instead. No clears AppTopActivity.isDisplayLock.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.service.GameStartService;

/**
 * データリセット処理を行うかの確認ダイアログ表示クラス
 */
public class ResetCheckDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public ResetCheckDialog(Activity context) {
        super(
                context,
                "",
                context.getString(R.string.continue_message),
                context.getString(R.string.yes),
                context.getString(R.string.no));
    }

    /**
     * ダイアログのYesボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        // ゲーム起動処理開始
        GameStartService gameStartService = new GameStartService(context);
        // The service is built on this dialog's Activity and started at once; no reference to it
        // is kept.
        gameStartService.executeGameStartTask();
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
