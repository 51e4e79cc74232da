/*
 * Gets the latest terms version from the Location header of the site's redirect, not from the
 * body, because setResponseUrl stops the redirect from being followed. The delegate always
 * receives a map with one "version" key. That key is 0 when the URL is empty, has no version
 * parameter, or holds a value that is not an integer.
 */
package com.renralia.joshige.makai.en.task;

import android.net.Uri;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;

import java.util.HashMap;

/**
 * Webから最新の規約バージョンを取得します
 */
public class AgreementVersionCheckTask {

    public void execute(final TaskDelegate<HashMap<String, Integer>> delegate){
        // リクエストインスタンス生成
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.GET,
                HttpRequestUrlType.SITE,
                App.getInstance().getString(R.string.latest_agreementversion_request_url));

        // リクエスト先のURLをリクエストしたときに返す値を変更
        baseHttpRequest.setResponseUrl();

        // 非同期でリクエストを実行
        new BaseHttpRequestTask(){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // 値の取得
                HashMap<String, Integer> resultMap = new HashMap<String, Integer>();

                try {
                    // リダイレクト先URLからバージョンを取得
                    Uri uri = Uri.parse(result);
                    // A Location whose query is version=3 gives 3. A missing parameter gives null,
                    // parseInt throws NumberFormatException, and the catch stores 0.
                    resultMap.put("version", Integer.parseInt(uri.getQueryParameter("version")));
                }catch (Exception e){
                    // 取得に失敗した場合は0を設定
                    resultMap.put("version", 0);
                }finally{
                    // デリゲートメソッドを実行
                    delegate.onCompleted(resultMap);
                }
            }
        }.execute(baseHttpRequest);
    }
}
