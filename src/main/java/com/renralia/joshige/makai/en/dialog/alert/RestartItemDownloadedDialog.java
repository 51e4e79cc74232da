/*
 * One-button notice that an interrupted charge can resume, with the charge info id in the message.
 * On OK it hides the lock view, reactivates the buttons when the Activity supports them, and
 * restarts the flow through ChargeHelper.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.ChargeHelper;
import com.renralia.joshige.makai.en.util.JsgChargeHelper;
import com.renralia.joshige.makai.en.webviewif.ControlButton;
import com.renralia.joshige.makai.en.webviewif.ControlView;

/**
 * 中断されたJSGチャージの再開を案内するためのダイアログ表示クラス
 */
public class RestartItemDownloadedDialog extends BaseAlertDialogs {

    /** ChargeIf */
    private ChargeHelper chargeIf;

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public RestartItemDownloadedDialog(Activity context,
                                       ChargeHelper chargeIf,
                                       JsgChargeHelper joshiChargeIf) {
        // The JsgChargeHelper is used only here to read the id and is not kept. For example,
        // message text M and id 7 give "M7)".
        super(
                context,
                "",
                context.getString(R.string.purchase_resume_message)
                        + joshiChargeIf.getChargeInfoId() + ")",
                context.getString(R.string.ok),
                "");
        this.chargeIf = chargeIf;
    }

    /**
     * ダイアログのOKボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        ((ControlView) context).hideLockView();
        if(context instanceof ControlButton) {
            ((ControlButton) context).activeButton(true);
        }

        // Called after the lock view is hidden and the buttons are active again. The Activity must
        // implement ControlView for the cast above.
        chargeIf.startJsgChargeFlow();
    }
}
