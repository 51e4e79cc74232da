package com.renralia.joshige.makai.en.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 課金の状態（アクション0〜5）とその保存を扱うクラス
 * 1 store purchase, 2 post the store's receipt to the platform, 3 charge notice to the site,
 * 4 consume the store purchase, 5 done. Kept in the preference_name_charge file.
 */
public class JsgChargeHelper {

    // Keys of preference_name_charge
    private static final String KEY_ACTION = "action";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_CHARGE_INFO_ID = "charge_info_id";
    private static final String KEY_SNS_ID = "sns_id";
    private static final String KEY_CALLBACK_URL = "callback_url";
    private static final String KEY_ERROR_STATUS = "error_status";
    private static final String KEY_RESPONSE_CODE = "response_code";
    private static final String KEY_SIGNATURE_DATA = "signature_data";
    private static final String KEY_SIGNED_DATA = "signed_data";
    private static final String KEY_SITE_CALL_BACK = "site_call_back";
    private static final String KEY_PAYMENT_ID = "payment_id";
    private static final String KEY_REQUEST_URL = "request_url";
    private static final String KEY_PENDING = "pending";

    // Parameters of the charge start URL and of the platform's answer to the receipt
    private static final String PARAM_PRODUCT_ID = "product_id";
    private static final String PARAM_CHARGE_INFO_ID = "charge_info_id";
    private static final String PARAM_CALL_BACK = "call_back";
    private static final String PARAM_PAYMENT_STATUS = "paymentStatus";
    private static final String PARAM_PAYMENT_ID = "payment_id";

    // No answer from the store yet
    private static final int NO_RESPONSE = -1;

    private Activity context;
    private String appId;

    private int action = 0;
    private String productId = "";
    private String chargeInfoId = "";
    private String snsId = "";
    private String callbackUrl = "";
    private int errorStatus = 0;
    private int responseCode = NO_RESPONSE;
    private String signatureData = "";
    private String signedData = "";
    private String siteCallBackUrl = "";
    private String responsePaymentId = "";

    /**
     * advertisementFlag and advertisementType are not used by the charge flow.
     */
    public JsgChargeHelper(Activity activity, String appId, String advertisementFlag, String advertisementType) {
        context = activity;
        this.appId = appId;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(context.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------
    // URLs
    // ---------------------------------------------------

    /**
     * The platform's charge start URL, or the site call_back carrying the platform's payment
     * status. Neither is loaded; handlingJsgUrl takes them.
     */
    public boolean checkJsgUrl(String url) {
        return url.startsWith(getChargeUrl()) || isChargeResultUrl(url);
    }

    /**
     * Keeps the values of a charge URL.
     * @return 0 not a charge URL, 1 go on with the flow, 2 error dialog, 3 restart dialog
     */
    public int handlingJsgUrl(String url) {
        loadData();
        loadResponseData();
        loadSiteResultData();

        // The saved request again (after an interruption): resume from the saved action.
        if (action != 0 && url.equals(loadRequestUrl())) {
            return 3;
        }

        Uri uri = Uri.parse(url);
        if (url.startsWith(getChargeUrl())) {
            // 新しい購入
            productId = getParam(uri, PARAM_PRODUCT_ID);
            chargeInfoId = getParam(uri, PARAM_CHARGE_INFO_ID);
            siteCallBackUrl = getParam(uri, PARAM_CALL_BACK);
            responsePaymentId = "";
            snsId = Preference.getSavedAppSnsId();
            errorStatus = 0;
            action = 1;
            saveData();
            saveSiteResultData();
            saveResponseData(NO_RESPONSE, "", "");
            saveRequestUrl(url);
            return 1;
        }

        if (isChargeResultUrl(url)) {
            // プラットフォームの決済結果
            String id = getParam(uri, PARAM_CHARGE_INFO_ID);
            if (!id.equals("")) {
                chargeInfoId = id;
            }
            responsePaymentId = getParam(uri, PARAM_PAYMENT_ID);
            saveRequestUrl(url);
            int result;
            if (getParam(uri, PARAM_PAYMENT_STATUS).equals("0")) {
                errorStatus = 0;
                action = 3;
                result = 1;
            } else {
                // Action stays 2: Retry posts the receipt again.
                errorStatus = 1;
                result = 2;
            }
            saveData();
            saveSiteResultData();
            return result;
        }
        return 0;
    }

    /**
     * The site's answer to the charge notice.
     * @return 1 granted (action 4), 2 error dialog, 3 no answer: restart dialog
     */
    public int chargeNotice(String siteChargeResult) {
        if (siteChargeResult == null || siteChargeResult.equals("")) {
            return 3;
        }
        try {
            JSONObject jsonObject = new JSONObject(siteChargeResult);
            if (jsonObject.getString("status").equals("0")) {
                action = 4;
                saveData();
                return 1;
            }
        } catch (Exception e) {
        }
        return 2;
    }

    /**
     * The platform URL the receipt is posted to.
     */
    public String getDefaultCallbackUrl(String joshigeUrl) {
        if (!callbackUrl.equals("")) {
            return callbackUrl;
        }
        return joshigeUrl + context.getString(R.string.charge_callback_url);
    }

    /**
     * The receipt POST body (form-encoded). Without a site call_back the platform returns to the
     * site's shop.
     */
    public String returnParamList(String siteUrl) {
        String callBack = siteCallBackUrl.equals("") ? siteUrl + context.getString(R.string.shop_url) : siteCallBackUrl;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app_id", appId));
        params.add(new BasicNameValuePair("sns_id", snsId));
        params.add(new BasicNameValuePair("product_id", productId));
        params.add(new BasicNameValuePair("charge_info_id", chargeInfoId));
        params.add(new BasicNameValuePair("signature_data", signatureData));
        params.add(new BasicNameValuePair("signed_data", signedData));
        params.add(new BasicNameValuePair("call_back", callBack));
        return URLEncodedUtils.format(params, context.getString(R.string.character_code));
    }

    /**
     * For a recovery without the shop page: the given SNS ID and the default callback, no charge
     * info id and no site call_back. Saved at once; the other saved values are kept.
     */
    public void setDefaultSnsIdAndCallBackUrl(String snsId, String joshigeUrl) {
        loadData();
        loadSiteResultData();
        this.snsId = snsId;
        callbackUrl = joshigeUrl + context.getString(R.string.charge_callback_url);
        chargeInfoId = "";
        siteCallBackUrl = "";
        saveData();
        saveSiteResultData();
    }

    private String getChargeUrl() {
        return App.getEnvironmentHelper().getJoshigeUrl() + context.getString(R.string.charge_url);
    }

    // The call_back sent with the receipt, with the payment status added by the platform.
    private boolean isChargeResultUrl(String url) {
        String callBack = getPrefs().getString(KEY_SITE_CALL_BACK, "");
        if (callBack.equals("")) {
            callBack = App.getEnvironmentHelper().getSiteUrl() + context.getString(R.string.shop_url);
        }
        return url.startsWith(callBack) && Uri.parse(url).getQueryParameter(PARAM_PAYMENT_STATUS) != null;
    }

    private String getParam(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return value == null ? "" : value;
    }

    // ---------------------------------------------------
    // Saved data
    // ---------------------------------------------------
    public void loadData() {
        SharedPreferences prefs = getPrefs();
        action = prefs.getInt(KEY_ACTION, 0);
        productId = prefs.getString(KEY_PRODUCT_ID, "");
        chargeInfoId = prefs.getString(KEY_CHARGE_INFO_ID, "");
        snsId = prefs.getString(KEY_SNS_ID, "");
        callbackUrl = prefs.getString(KEY_CALLBACK_URL, "");
        errorStatus = prefs.getInt(KEY_ERROR_STATUS, 0);
    }

    public void saveData() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(KEY_ACTION, action);
        editor.putString(KEY_PRODUCT_ID, productId);
        editor.putString(KEY_CHARGE_INFO_ID, chargeInfoId);
        editor.putString(KEY_SNS_ID, snsId);
        editor.putString(KEY_CALLBACK_URL, callbackUrl);
        editor.putInt(KEY_ERROR_STATUS, errorStatus);
        editor.commit();
    }

    public void loadResponseData() {
        SharedPreferences prefs = getPrefs();
        responseCode = prefs.getInt(KEY_RESPONSE_CODE, NO_RESPONSE);
        signatureData = prefs.getString(KEY_SIGNATURE_DATA, "");
        signedData = prefs.getString(KEY_SIGNED_DATA, "");
    }

    /**
     * The store's answer: its response code, the signature and the signed data of the receipt.
     */
    public void saveResponseData(int responseCode, String signatureData, String signedData) {
        this.responseCode = responseCode;
        this.signatureData = signatureData;
        this.signedData = signedData;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(KEY_RESPONSE_CODE, responseCode);
        editor.putString(KEY_SIGNATURE_DATA, signatureData);
        editor.putString(KEY_SIGNED_DATA, signedData);
        editor.commit();
    }

    public void loadSiteResultData() {
        SharedPreferences prefs = getPrefs();
        siteCallBackUrl = prefs.getString(KEY_SITE_CALL_BACK, "");
        responsePaymentId = prefs.getString(KEY_PAYMENT_ID, "");
    }

    public void saveSiteResultData() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_SITE_CALL_BACK, siteCallBackUrl);
        editor.putString(KEY_PAYMENT_ID, responsePaymentId);
        editor.commit();
    }

    public String loadRequestUrl() {
        return getPrefs().getString(KEY_REQUEST_URL, "");
    }

    public void saveRequestUrl(String url) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_REQUEST_URL, url);
        editor.commit();
    }

    /**
     * A store purchase waits for payment (saved at once).
     */
    public boolean isPending() {
        return getPrefs().getBoolean(KEY_PENDING, false);
    }

    public void setPending(boolean pending) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(KEY_PENDING, pending);
        editor.commit();
    }

    // ---------------------------------------------------
    // Getters and setters
    // ---------------------------------------------------
    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public String getSignatureData() {
        return signatureData;
    }

    public String getSiteCallBackUrl() {
        return siteCallBackUrl;
    }

    public String getChargeInfoId() {
        return chargeInfoId;
    }

    public String getResponsePaymentId() {
        return responsePaymentId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSnsId() {
        return snsId;
    }
}
