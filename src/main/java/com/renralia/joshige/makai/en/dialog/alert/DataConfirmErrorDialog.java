/*
 * Shows a data-confirmation error with OK and No buttons. OK starts the game launch again through
 * GameStartService's after-service-check path. No clears the static AppTopActivity.isDisplayLock
 * flag, which releases the display lock.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.service.GameStartService;

/**
 * データ確認処理が失敗した時のエラーを表示するためのダイアログ表示クラス
 */
public class DataConfirmErrorDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param context データ取得失敗した画面
     */
    public DataConfirmErrorDialog(Activity context) {
        super(
                context,
                "",
                context.getString(R.string.data_cofirm_error_message),
                context.getString(R.string.ok),
                context.getString(R.string.no));
    }

    /**
     * ダイアログのYesボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        // ゲーム起動処理開始
        GameStartService service = new GameStartService(context);
        // Uses the inherited context, so the service runs against the Activity that showed this
        // dialog.
        service.executeTaskAfterServiceCheck();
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
