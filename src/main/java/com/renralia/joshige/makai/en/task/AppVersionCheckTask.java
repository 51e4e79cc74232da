/*
 * Gets the latest app version and update type for this app ID from the version and update_type
 * query parameters of the redirect Location, not the body. The delegate always receives a map with
 * both keys. A missing or non-integer value puts version 0 and updateType 1 instead.
 */
package com.renralia.joshige.makai.en.task;

import android.net.Uri;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;

import java.util.HashMap;

/**
 * Webから最新のアプリバージョンと更新種別を取得します
 */
public class AppVersionCheckTask {

    public void execute(final TaskDelegate<HashMap<String, Integer>> delegate){
        // リクエストインスタンス生成
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.GET,
                HttpRequestUrlType.JOSHIGE,
                App.getInstance().getString(R.string.latest_appversion_request_url));

        // パラメータの設定
        baseHttpRequest.addParams("app_id", App.getEnvironmentHelper().getAppId());

        // リクエスト先のURLをリクエストしたときに返す値を変更
        baseHttpRequest.setResponseUrl();

        // 非同期でリクエストを実行
        new BaseHttpRequestTask(){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                HashMap<String, Integer> resultMap = new HashMap<String, Integer>();

                try {
                    // バージョンを取得
                    Uri uri = Uri.parse(result);
                    String updateVersion = uri.getQueryParameter("version");
                    String updateType = uri.getQueryParameter("update_type");

                    // A query of version=12&update_type=2 gives version 12 and updateType 2. If
                    // version parses but update_type fails, the catch overwrites version with 0,
                    // so the two keys never mix real and default values.
                    resultMap.put("version", Integer.parseInt(updateVersion));
                    resultMap.put("updateType", Integer.parseInt(updateType));
                } catch (Exception e) {
                    resultMap.put("version", 0);
                    resultMap.put("updateType", 1);
                } finally {
                    // delegate
                    delegate.onCompleted(resultMap);
                }
            }
        }.execute(baseHttpRequest);
    }
}
