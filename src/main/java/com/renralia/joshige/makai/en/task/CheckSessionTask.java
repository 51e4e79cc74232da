/*
 * Posts the stored app session ID and a call kind to the session check URL with WebView cookies.
 * For kind "0", the JSON reply is checked, and when status and member_status are both "0" the code
 * clears WebView cookies, passes each listed preference file to Preference.clearPreferences,
 * deletes VLink data and sets BaseActivity.isMember to false. The delegate is then called whatever
 * the outcome. For kind "1" the request is sent and its reply dropped, and any other kind sends
 * nothing. The constructor starts CookieSyncManager, so syncing begins even if execute is never
 * called.
 */
package com.renralia.joshige.makai.en.task;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.BaseActivity;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.util.Preference;

import org.json.JSONObject;

/**
 * Appのセッションチェックを行います
 *
 */

public class CheckSessionTask {
    /**
     * Only these two values make execute send a request; the value also goes to the server as
     * call_kind.
     */
    private static final String CALL_KIND_APP_START = "0";
    private static final String CALL_KIND_TRANSFER = "1";
    private String callKind;

    public CheckSessionTask(String callKind){
        this.callKind = callKind;
        // クッキーの有効化
        CookieSyncManager.createInstance(App.getInstance());
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * セッションチェックを行います
     *
     * @param delegate リクエスト後の処理を指定します
     */
    public void execute(final TaskDelegate<Void> delegate){
        // リクエストインスタンス生成
        final BaseHttpRequest baseHttpRequest = new BaseHttpRequest(RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE,
                App.getInstance().getString(R.string.session_check_url));

        // パラメータの設定
        baseHttpRequest.addParams("call_kind", callKind);
        baseHttpRequest.addParams("app_session_id", Preference.getSessionId());

        // Cookieの付与を設定
        baseHttpRequest.setAddCookie();

        // アプリ起動時
        if(callKind.equals(CALL_KIND_APP_START)) {
            // 非同期でリクエストを実行
            new BaseHttpRequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    try {
                        // Returning here still runs the finally block, so the delegate is also
                        // called for empty replies, parse errors and missing keys.
                        if(result.equals("")){
                            return;
                        }
                        // JSONデータのパース
                        JSONObject jsonObject = new JSONObject(result);

                        String status = jsonObject.getString("status");
                        String member_status = jsonObject.getString("member_status");

                        // セッション切れの場合は保存データを削除
                        if (!status.equals("0") || !member_status.equals("0")) {
                            return;
                        }
                        // Removes all WebView cookies and every listed preference file, including
                        // login, which holds the custom icon ID. VLink data is removed as well, and
                        // the user is no longer a member.
                        CookieManager.getInstance().removeAllCookie();
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_app_start_data));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_recovery));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_login));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_charge));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_joshigelog));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_kpi));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_popup_bannaer));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_ad_id_regist));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_adstore));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_token));
                        Preference.clearPreferences(App.getInstance().getString(R.string.preference_name_ad_id));
                        VLinkHelper.deleteVLinkData();
                        BaseActivity.isMember = false;

                    } catch (Exception e) {
                    } finally {
                        // delegate
                        delegate.onCompleted(null);
                    }
                    return;
                }
            }.execute(baseHttpRequest);

        }
        else if(callKind.equals(CALL_KIND_TRANSFER)) {
            // 非同期でリクエストを実行
            new BaseHttpRequestTask() {}.execute(baseHttpRequest);
        }
    }

}
