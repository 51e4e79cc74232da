package com.renralia.joshige.makai.en.task;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

/**
 * Google Play の広告IDをSNS IDと共にサイトへ登録します
 */
public class DeviceAdIdRegisterTask {

    /**
     * The reply is not read: Preference.isSetAdid already keeps the ID it was asked about, so the
     * same ID is not sent again.
     */
    public void execute() {
        JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());
        Preference.loadAppStartData(commonHelper);

        // リクエストインスタンス生成
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.GET,
                HttpRequestUrlType.SITE,
                App.getInstance().getString(R.string.device_ad_id_regist_request_url));

        // パラメータの設定
        baseHttpRequest.addParams(App.getInstance().getString(R.string.ad_id_regist_param_sns_id), commonHelper.getAppSnsId());
        baseHttpRequest.addParams(App.getInstance().getString(R.string.ad_id_regist_param_ad_id), VLinkHelper.getGooglePlayAdID());

        // Cookieの付与を設定
        baseHttpRequest.setAddCookie();

        // 非同期でリクエストを実行
        new BaseHttpRequestTask() {}.execute(baseHttpRequest);
    }
}
