/*
 * Non-cancelable progress dialog showing the loading_message string; PurchaseService shows it
 * while a restarted purchase check runs.
 */
package com.renralia.joshige.makai.en.dialog.progress;

import android.app.Activity;

import com.renralia.joshige.makai.en.R;

/**
 * 動画読み込み中のプログレスダイアログ
 */
public class LoadingProgressDialog extends BaseProgressDialogs {

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public LoadingProgressDialog(Activity context) {
        super(context, context.getString(R.string.loading_message));
    }
}
