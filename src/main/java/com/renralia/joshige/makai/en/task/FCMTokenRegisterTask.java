/*
 * Registers the push token on the JOSHIGE server by POST, together with the app ID and the SNS ID.
 * The request is fired and the answer is left unread.
 */
package com.renralia.joshige.makai.en.task;

import android.content.Context;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

/**
 * プッシュ通知のトークンをSNS IDと共に登録します
 */
public class FCMTokenRegisterTask {

    public void execute() {
        App app = App.getInstance();
        JsgCommonHelper commonHelper = new JsgCommonHelper(app);
        // Fills the helper from the stored start data that getAppSnsId reads below.
        Preference.loadAppStartData(commonHelper);

        // トークンはAppと同じくReproトークンのPreferenceから取得
        String token = app.getSharedPreferences(app.getString(R.string.preference_name_repro_token), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.preference_key_repro_token), "");

        // リクエストインスタンス生成
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE,
                app.getString(R.string.fcm_token_regist_request_url));

        // パラメータの設定
        baseHttpRequest.addParams("app_id", App.getEnvironmentHelper().getAppId());
        baseHttpRequest.addParams("sns_id", commonHelper.getAppSnsId());
        // When no Repro token is stored, the default "" from getString is sent as the token.
        baseHttpRequest.addParams("token", token);

        // Cookieの付与を設定
        baseHttpRequest.setAddCookie();

        // 非同期でリクエストを実行（応答は読まない）
        new BaseHttpRequestTask() {}.execute(baseHttpRequest);
    }
}
