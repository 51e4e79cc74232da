/*
 * Non-cancelable progress dialog showing the restoring_data_message string; show, cancel and
 * isShowing come from BaseProgressDialogs.
 */
package com.renralia.joshige.makai.en.dialog.progress;

import android.app.Activity;

import com.renralia.joshige.makai.en.R;

/**
 * データ復元中のプログレスダイアログ
 */
public class RestoringDataProgressDialog extends BaseProgressDialogs {

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public RestoringDataProgressDialog(Activity context) {
        super(context, context.getString(R.string.restoring_data_message));
    }
}
