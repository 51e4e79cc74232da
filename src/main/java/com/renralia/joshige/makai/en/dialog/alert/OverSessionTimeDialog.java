/*
 * One-button alert that hands its OK click to the OverSessionDialogDelegate passed in, so the
 * caller decides what happens next.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.delegate.OverSessionDialogDelegate;

public class OverSessionTimeDialog extends BaseAlertDialogs {
    /** OKボタンクリック時のリスナー */
    OverSessionDialogDelegate delegate;

    /**
     * Constructor.
     *
     * @param context ダイアログを表示する画面
     * @param delegate OKボタンクリック時のリスナー
     */
    public OverSessionTimeDialog(Activity context, OverSessionDialogDelegate delegate) {
        super(
                context,
                "",
                context.getString(R.string.over_session_message),
                context.getString(R.string.ok),
                "");
        this.delegate = delegate;
    }

    @Override
    protected void onClickPositiveButton() {
        // delegate must be non-null, since it is called here without a check.
        delegate.onClickPositiveButton();
    }
}
