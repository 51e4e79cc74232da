/*
 * Shows a message supplied by the caller, with one OK button. Clicking it only closes the dialog,
 * since no click hook is overridden.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.R;

/**
 * 画像保存時にToastのように表示するダイアログ
 */
public class SaveImageDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param context 表示する画面
     * @param message 表示メッセージ
     */
    public SaveImageDialog(Activity context, String message) {
        super(
                context,
                "",
                message,
                context.getString(R.string.ok),
                "");
    }

}
