/*
 * Connection-error alert with a title, an icon and one OK button, whose click releases
 * AppTopActivity.isDisplayLock.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.R;

/**
 * 非会員状態で通信に失敗した時のエラーを表示するためのダイアログ表示クラス
 */
public class NonmemberConnectionErrorDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param context データ取得失敗した画面
     */
    public NonmemberConnectionErrorDialog(Activity context) {
        super(
                context ,
                context.getString(R.string.connection_error_title),
                context.getString(R.string.connection_error_message),
                context.getString(R.string.ok),
                ""
        );
    }

    /**
     * ダイアログの設定
     */
    @Override
    protected void setDialog() {
        // Must run first: super.setDialog() creates a new builder, so an icon set before this call
        // would be lost or would hit a null builder.
        super.setDialog();

        // アイコン画像の設定
        alertDialogBuilder.setIcon(R.drawable.icon_push);
    }

    /**
     * ダイアログのOKボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        // 表示ロックの解除
        AppTopActivity.isDisplayLock = false;
    }
}
