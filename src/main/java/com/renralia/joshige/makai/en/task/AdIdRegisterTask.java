/*
 * Registers the ad ID by sending one GET to the site with the stored SNS ID, the VLink ad code and
 * unique ID, and the install start time, with WebView cookies attached. When the JSON reply's
 * result field is "1", success is recorded through Preference.saveAdIdRegistResult. Any other
 * reply, an empty body or a parse error records nothing.
 */
package com.renralia.joshige.makai.en.task;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

import org.json.JSONObject;

/**
 * VLINKにAD_IDを登録します
 */
public class AdIdRegisterTask {

    public void execute() {
        final JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());

        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.GET,
                HttpRequestUrlType.SITE,
                App.getInstance().getString(R.string.ad_id_regist_request_url));

        // パラメータの設定
        Preference.loadAppStartData(commonHelper);
        // The SNS ID and start time are read from commonHelper, so loadAppStartData must run before
        // these getters.
        baseHttpRequest.addParams(App.getInstance().getString(R.string.ad_id_regist_param_sns_id), commonHelper.getAppSnsId());
        baseHttpRequest.addParams(App.getInstance().getString(R.string.ad_id_regist_param_ad_id), VLinkHelper.getVLinkAccd());
        baseHttpRequest.addParams(App.getInstance().getString(R.string.ad_id_regist_param_terminal_key), VLinkHelper.getUniqueID());
        baseHttpRequest.addParams(App.getInstance().getString(R.string.ad_id_regist_param_install_date), commonHelper.getAppStartTime());

        // Cookieの付与を設定
        baseHttpRequest.setAddCookie();

        // 非同期でリクエストを実行
        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    // BaseHttpRequest returns an empty string on failure; new JSONObject("")
                    // throws, and the catch ends the callback quietly.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("result");

                    // Only "1" counts as registered; this callback never writes false.
                    if (status.equals("1")) {
                        Preference.saveAdIdRegistResult(true);
                    }
                } catch (Exception e) {

                }
            }
        }.execute(baseHttpRequest);
    }
}
