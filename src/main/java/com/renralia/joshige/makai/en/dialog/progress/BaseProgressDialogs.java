package com.renralia.joshige.makai.en.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 各種プログレスダイアログを表示するクラス
 */
public class BaseProgressDialogs {
    /** プログレスダイアログ */
    private ProgressDialog progressDialog;

    /**
     * コンストラクタ
     * @param context 表示する画面
     * @param message 表示のメッセージ
     */
    public BaseProgressDialogs(Activity context, String message) {
        // Built here, so cancel() and isShowing() also work before show().
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // キャンセル不可に設定
        progressDialog.setCancelable(false);
    }

    /**
     * ダイアログの表示
     */
    public void show() {
        progressDialog.show();
    }

    /**
     * ダイアログのキャンセル
     */
    public void cancel() {
        progressDialog.cancel();
    }

    /**
     * 表示中かどうか
     */
    public boolean isShowing() {
        return progressDialog.isShowing();
    }
}
