/*
 * Non-cancelable progress dialog showing the starting_message string; show, cancel and isShowing
 * come from BaseProgressDialogs.
 */
package com.renralia.joshige.makai.en.dialog.progress;

import android.app.Activity;

import com.renralia.joshige.makai.en.R;

/**
 * ゲーム開始中のプログレスダイアログ
 */
public class StartingProgressDialog extends BaseProgressDialogs {

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public StartingProgressDialog(Activity context) {
        super(context, context.getString(R.string.starting_message));
    }
}
