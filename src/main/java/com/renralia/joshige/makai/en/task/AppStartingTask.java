/*
 * Calls the app-start URL with the app ID and cookies, then reads sns_id and call_back from the
 * JSON reply. The callback URL is saved on every successful parse. The SNS ID is saved only while
 * no SNS ID is stored yet, so the first value received stays. An empty reply, a missing key or a
 * parse error saves nothing.
 */
package com.renralia.joshige.makai.en.task;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

import org.json.JSONObject;

/**
 * アプリ起動時にサイトへアクセス
 *
 */
public class AppStartingTask {

    public void execute(){
        // リクエストインスタンス生成
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.GET,
                HttpRequestUrlType.JOSHIGE,
                App.getInstance().getString(R.string.jsg_app_start_url));

        // パラメータの設定
        baseHttpRequest.addParams("app_id", App.getEnvironmentHelper().getAppId());

        // Cookieの付与を設定
        baseHttpRequest.setAddCookie();

        // 非同期でリクエストを実行
        new BaseHttpRequestTask(){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());

                try {
                    if(result.equals("")){
                        return;
                    }
                    // JSONデータのパース
                    JSONObject jsonObject = new JSONObject(result);

                    // getString throws JSONException if either key is missing, so neither value is
                    // saved in that case.
                    String	snsID	= jsonObject.getString("sns_id");
                    String	backURL = jsonObject.getString("call_back");

                    // BACKURLを永続化
                    Preference.saveCallbackUrl(backURL);
                    // Reloads the stored start data into commonHelper so the empty check below
                    // sees what is actually saved.
                    Preference.loadAppStartData(commonHelper);
                    String snsIdStored = commonHelper.getAppSnsId();
                    String startstr	= commonHelper.getAppStartTime();

                    // 未設定なら本アプリ用を設定
                    if( snsIdStored.equals("") ) {
                        commonHelper.setAppSnsId( snsID );
                        // The start time written back is the one just loaded, so only the SNS ID
                        // changes.
                        commonHelper.setAppStartTime( startstr );
                        Preference.saveAppStartData(commonHelper);
                    }

                } catch (Exception e) {
                }
            }
        }.execute(baseHttpRequest);
    }
}
