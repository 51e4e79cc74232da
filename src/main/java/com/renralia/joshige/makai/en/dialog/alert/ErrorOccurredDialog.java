/*
 * Shows an error alert whose message ends with the given code and a closing parenthesis, with
 * Retry and Cancel buttons. Retry hides the lock view and restarts the charge flow through
 * ChargeHelper. Cancel hides the lock view, then loads either the site callback URL stored in
 * JsgChargeHelper or, when that is empty, a top URL built at construction. It then clears the
 * saved request URL.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.ChargeHelper;
import com.renralia.joshige.makai.en.util.JsgChargeHelper;
import com.renralia.joshige.makai.en.util.Preference;
import com.renralia.joshige.makai.en.webviewif.ControlButton;
import com.renralia.joshige.makai.en.webviewif.ControlUrl;
import com.renralia.joshige.makai.en.webviewif.ControlView;

public class ErrorOccurredDialog extends BaseAlertDialogs {

    /** ChargeIf */
    private JsgChargeHelper mJoshiChargeIf;
    /** トップページのロードUrl */
    private String topUrl;
    /** ChargeHelper */
    private ChargeHelper chargeIf;

    public ErrorOccurredDialog(Activity context, ChargeHelper chargeIf, JsgChargeHelper joshiChargeIf, String code) {
        super(
                context,
                "",
                context.getString(R.string.error_occurred) + code + ")",
                context.getString(R.string.retry),
                context.getString(R.string.cancel));
        mJoshiChargeIf = joshiChargeIf;
        // this.context is already set by super(), so it can be read here. The URL is the start
        // URL, then "?", then the app-id parameter name, then the app id.
        topUrl = Preference.getStartUrl() + "?" + this.context.getString(R.string.jsg_access_param_app_id)
                + App.getEnvironmentHelper().getAppId();
        this.chargeIf = chargeIf;
    }

    /**
     * ダイアログのリトライボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        ((ControlView) context).hideLockView();
        // The context must implement ControlView for the cast above. ControlButton is optional and
        // is checked before use.
        if(context instanceof ControlButton) {
            ((ControlButton) context).activeButton(true);
        }

        chargeIf.startJsgChargeFlow();
    }

    /**
     * ダイアログのNoボタンがクリックされた時の処理
     */
    @Override
    protected void onClickNegativeButton() {
        ((ControlView) context).hideLockView();
        ((ControlButton) context).activeButton(true);
        // Unlike Retry, this path casts to ControlButton and ControlUrl without a check, and
        // getSiteCallBackUrl() must not return null. For example, a stored callback URL is loaded,
        // while an empty one falls back to topUrl.
        if(!mJoshiChargeIf.getSiteCallBackUrl().equals("")) {
            // アイテム画面へ遷移
            ((ControlUrl) context).loadUrl(mJoshiChargeIf.getSiteCallBackUrl());
        } else {
            ((ControlUrl) context).loadUrl(topUrl);
        }

        // Runs after either load and resets the saved request URL to an empty string.
        mJoshiChargeIf.saveRequestUrl("");
    }
}
