/*
 * One-button notice whose OK hides the lock view and sends the screen back to the top URL. The top
 * URL is the start URL with the app-id parameter appended, built once in the constructor. The
 * empty negative label means there is no second button.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.Preference;
import com.renralia.joshige.makai.en.webviewif.ControlButton;
import com.renralia.joshige.makai.en.webviewif.ControlUrl;
import com.renralia.joshige.makai.en.webviewif.ControlView;

public class ItemDownloadedDialog extends BaseAlertDialogs {

    /** トップページのロードUrl */
    private String topUrl;

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public ItemDownloadedDialog(Activity context) {
        super(
                context,
                "",
                context.getString(R.string.undownloaded_downloaded_message),
                context.getString(R.string.ok),
                "");
        // Computed after super(), so this.context is set. For example, start URL S, parameter name
        // P and app id A give S + "?" + P + A.
        topUrl = Preference.getStartUrl() +
                "?" + this.context.getString(R.string.jsg_access_param_app_id)
                + App.getEnvironmentHelper().getAppId();
    }

    /**
     * ダイアログのOKボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        ((ControlView) context).hideLockView();
        if(context instanceof ControlButton){
            ((ControlButton) context).activeButton(true);
        }
        ((ControlUrl) context).loadUrl(topUrl);
        // Runs after loadUrl, so the loading state replaces the active state set above. It is
        // skipped when the Activity is not a ControlButton.
        if (context instanceof ControlButton) {
            ((ControlButton) context).setLoadingButton();
        }
    }
}
