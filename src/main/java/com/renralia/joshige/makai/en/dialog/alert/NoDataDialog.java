package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.R;

/**
 * Message-only dialog with one OK button. Clicking it releases the display lock.
 */
public class NoDataDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public NoDataDialog(Activity context) {
        super(
                context,
                "",
                context.getString(R.string.nodata_message),
                context.getString(R.string.ok),
                "");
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
