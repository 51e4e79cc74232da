/*
 * Fetches the popup banner IDs for this app and SNS ID from the JOSHIGE server and saves the
 * answer's popup_ids string through Preference. The SNS ID comes from the stored start data,
 * loaded just before the request is built. The answer is handled in onPostExecute of an anonymous
 * BaseHttpRequestTask, and the delegate runs from finally whatever happened.
 */
package com.renralia.joshige.makai.en.task;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

import org.json.JSONObject;

/**
 * 表示するポップアップバナーのIDを取得します
 */
public class PopUpRequestTask {

    /**
     * Saves the comma-separated ids of the answer. The delegate is always called once.
     */
    public void execute(final TaskDelegate<Void> delegate) {
        JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());
        // Must come before getAppSnsId below, which reads the loaded start data.
        Preference.loadAppStartData(commonHelper);

        // リクエストインスタンス生成
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.GET,
                HttpRequestUrlType.JOSHIGE,
                App.getInstance().getString(R.string.popup_request_url));

        // パラメータの設定
        baseHttpRequest.addParams("app_id", App.getEnvironmentHelper().getAppId());
        baseHttpRequest.addParams("sns_id", commonHelper.getAppSnsId());

        // Cookieの付与を設定
        baseHttpRequest.setAddCookie();

        // 非同期でリクエストを実行
        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    // JSONデータのパース（失敗時は保存済みのIDを残す）
                    JSONObject jsonObject = new JSONObject(result);
                    // The string is saved as sent, with no split or check of its ids. An answer
                    // without popup_ids throws before the save.
                    Preference.savePopupIds(jsonObject.getString("popup_ids"));
                } catch (Exception e) {
                } finally {
                    // delegate
                    delegate.onCompleted(null);
                }
            }
        }.execute(baseHttpRequest);
    }
}
