/*
 * Asks the JOSHIGE server whether recovery data exists for this terminal key. It stores the
 * answer's status, confirm status and recovery SNS ID through Preference.saveRecoveryData. The
 * result is handled in onPostExecute of an anonymous BaseHttpRequestTask. The flag passed to the
 * delegate from finally is set only after every field was read and saved.
 */
package com.renralia.joshige.makai.en.task;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

import org.json.JSONObject;

/**
 * 端末の復旧データの有無を確認します
 */
public class RecoveryConfirmDataTask {

    /**
     * The answer's status, confirm status and recovery SNS ID are saved. The delegate gets true
     * when the check succeeded (status "0"), false otherwise.
     */
    public void execute(final TaskDelegate<Boolean> delegate) {
        final JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());

        // リクエストインスタンス生成
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.GET,
                HttpRequestUrlType.JOSHIGE,
                App.getInstance().getString(R.string.recovery_confirm_request_url));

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
                // Stays false unless the try block reaches its last line, so any thrown exception
                // reports false.
                boolean success = false;

                try {
                    // JSONデータのパース
                    JSONObject jsonObject = new JSONObject(result);

                    // All three keys must be present. A missing one throws before
                    // saveRecoveryData, so nothing from this answer is stored.
                    String status = jsonObject.getString("status");
                    commonHelper.setStatus(status);
                    commonHelper.setConfirmStatus(jsonObject.getString("confirm_status"));
                    commonHelper.setRecoverySnsId(jsonObject.getString("recovery_sns_id"));
                    Preference.saveRecoveryData(commonHelper);

                    // The data is saved before the status is tested, so an answer such as status
                    // "1" still replaces the stored recovery data and then reports false.
                    success = status.equals("0");
                } catch (Exception e) {
                    // 通信失敗（空の応答）やパース失敗はfalse
                } finally {
                    delegate.onCompleted(success);
                }
            }
        }.execute(baseHttpRequest);
    }
}
