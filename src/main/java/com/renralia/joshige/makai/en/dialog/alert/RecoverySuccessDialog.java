/*
 * Confirms that data was restored, with one OK button that opens WebviewActivity and closes the
 * current Activity.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.WebviewActivity;

public class RecoverySuccessDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public RecoverySuccessDialog(Activity context) {
        super(
                context,
                "",
                context.getString(R.string.data_has_been_restored_message),
                context.getString(R.string.ok),
                "");
    }

    /**
     * ダイアログのOKボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        // ここでWebview画面の更新を行う
        Intent intent = new Intent(context, WebviewActivity.class);

        intent.putExtra("activity_name", "nonmember");
        // The extra and the static startNotify flag are both set before startActivity, so they are
        // in place when the new screen starts.
        WebviewActivity.startNotify = true;

        context.startActivity(intent);
        // finish() removes the current Activity, so it is not left behind the new screen.
        context.finish();
    }
}
