/*
 * Asks the JOSHIGE server to start a new game with the app ID and terminal key. On a status "0"
 * answer it stores the issued SNS ID, with the current time as start time, and the returned
 * call_back as the start page. The answer is handled in onPostExecute of an anonymous
 * BaseHttpRequestTask. The delegate runs from finally, so the caller goes on whether the request,
 * the parse or the status failed.
 */
package com.renralia.joshige.makai.en.task;

import android.app.Activity;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

import org.json.JSONObject;

/**
 * 新規ゲーム開始時にSNS IDと開始ページを取得します
 */
public class GameStartTask {

    /**
     * Used only to read the request URL resource.
     */
    private Activity context;

    public GameStartTask(Activity activity) {
        this.context = activity;
    }

    /**
     * Keeps the issued SNS ID (with the start time) and the start page. The delegate is always
     * called once.
     */
    public void execute(final TaskDelegate<Void> delegate) {
        // Unlike the other tasks, start data is not loaded first. The helper only supplies the
        // terminal key and takes the new SNS ID and start time.
        final JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());

        // リクエストインスタンス生成
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.GET,
                HttpRequestUrlType.JOSHIGE,
                context.getString(R.string.game_start_request_url));

        // パラメータの設定
        baseHttpRequest.addParams("app_id", App.getEnvironmentHelper().getAppId());
        baseHttpRequest.addParams("terminal_key", commonHelper.getTerminalKey());

        // Cookieの付与を設定
        baseHttpRequest.setAddCookie();

        // 非同期でリクエストを実行
        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // An empty or non-JSON result, or a missing key, throws and is swallowed. For
                // example, a missing call_back after the save leaves the new SNS ID stored without
                // a start page.
                try {
                    // JSONデータのパース
                    JSONObject jsonObject = new JSONObject(result);
                    // Any status other than "0" stores nothing, and the finally block still calls
                    // the delegate after this return.
                    if (!jsonObject.getString("status").equals("0")) {
                        return;
                    }

                    // 発行されたSNS IDを本アプリ用に設定（開始日時は今）
                    commonHelper.setAppSnsId(jsonObject.getString("sns_id"));
                    commonHelper.setAppStartTime(commonHelper.getTimeStamp());
                    Preference.saveAppStartData(commonHelper);

                    // BACKURL（開始ページ）を永続化
                    Preference.saveCallbackUrl(jsonObject.getString("call_back"));
                } catch (Exception e) {
                } finally {
                    // delegate
                    delegate.onCompleted(null);
                }
            }
        }.execute(baseHttpRequest);
    }
}
