/*
 * Posts the charge notice for a paid item to the site, with the SNS ID, product ID, charge info ID
 * and payment ID held by the given JsgChargeHelper. The answer goes to the delegate unparsed.
 * JsgChargeHelper.chargeNotice reads a string of this kind, taking "" as no answer and a status
 * "0" JSON as granted.
 */
package com.renralia.joshige.makai.en.task;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.util.JsgChargeHelper;

/**
 * 決済済みのアイテム付与をサイトへ通知します
 */
public class SiteChargeTask {

    /**
     * Read only when execute builds the request, so its values must already be loaded or set.
     */
    private JsgChargeHelper mJoshigeChargeIf;

    public SiteChargeTask(JsgChargeHelper joshigeChargeIf) {
        mJoshigeChargeIf = joshigeChargeIf;
    }

    /**
     * The site's answer goes to the delegate as it is ("" when the request failed).
     */
    public void execute(final TaskDelegate<String> delegate) {
        // リクエストインスタンス生成
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.POST,
                HttpRequestUrlType.SITE,
                App.getInstance().getString(R.string.site_charge_request_url));

        // パラメータの設定
        baseHttpRequest.addParams("sns_id", mJoshigeChargeIf.getSnsId());
        baseHttpRequest.addParams("product_id", mJoshigeChargeIf.getProductId());
        baseHttpRequest.addParams("charge_info_id", mJoshigeChargeIf.getChargeInfoId());
        // responsePaymentId is the payment_id taken by handlingJsgUrl from the platform's result
        // URL; it is "" for a new purchase.
        baseHttpRequest.addParams("payment_id", mJoshigeChargeIf.getResponsePaymentId());

        // Cookieの付与を設定
        baseHttpRequest.setAddCookie();

        // 非同期でリクエストを実行
        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                delegate.onCompleted(result);
            }
        }.execute(baseHttpRequest);
    }
}
