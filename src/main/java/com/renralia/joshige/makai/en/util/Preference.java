/*
 * Reads and writes the app's saved state in several private SharedPreferences files, each named by
 * a string resource and grouped by purpose: start data, recovery data, login settings, popup
 * banners and ad measurement. Missing string values read as "" and missing booleans as false.
 * JsgCommonHelper holds the in-memory copy of the start and recovery data: the load methods fill
 * its fields from storage and the save methods write them back. Every write goes through commit,
 * so it has reached storage by the time the method returns.
 */
package com.renralia.joshige.makai.en.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;

/**
 * アプリの保存データ（SharedPreferences）を読み書きするクラス
 */
public class Preference {

    // preference_name_app_start_data
    private static final String KEY_APP_SNS_ID = "app_sns_id";
    private static final String KEY_APP_START_TIME = "app_start_time";
    private static final String KEY_START_URL = "start_url";
    // preference_name_recovery
    private static final String KEY_STATUS = "status";
    private static final String KEY_CONFIRM_STATUS = "confirm_status";
    private static final String KEY_RECOVERY_SNS_ID = "recovery_sns_id";
    // preference_name_login
    private static final String KEY_AGREEMENT_VERSION = "agreement_version";
    private static final String KEY_WEBVIEW_COOKIE = "webview_cookie";
    private static final String KEY_APPLI_BGM_VOLUME = "appli_bgm_volume";
    private static final String KEY_APPLI_VOICE_VOLUME = "appli_voice_volume";
    // preference_name_popup_bannaer
    private static final String KEY_POPUP_IDS = "popup_ids";
    private static final String KEY_POPUP_READ_DATE = "popup_read_date";
    // preference_name_adstore
    private static final String KEY_INSTALL = "install";
    // preference_name_ad_id_regist
    private static final String KEY_AD_ID_REGIST = "ad_id_regist";
    // preference_name_ad_id
    private static final String KEY_AD_ID = "ad_id";

    /**
     * The file name is the text of the string resource, so changing that text points every call at
     * a different, empty file.
     */
    private static SharedPreferences getPrefs(int nameId) {
        return getPrefs(App.getInstance().getString(nameId));
    }

    /**
     * Relies on App.getInstance() already being set, so none of these methods can run before the
     * application object exists.
     */
    private static SharedPreferences getPrefs(String name) {
        return App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String getString(int nameId, String key) {
        return getPrefs(nameId).getString(key, "");
    }

    /**
     * A single-key write; commit runs synchronously on the calling thread.
     */
    private static void putString(int nameId, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(nameId).edit();
        editor.putString(key, value);
        editor.commit();
    }

    // ---------------------------------------------------
    // App start data
    // ---------------------------------------------------
    public static String getSavedAppSnsId() {
        return getString(R.string.preference_name_app_start_data, KEY_APP_SNS_ID);
    }

    /**
     * The session the app holds is its stored SNS ID (the platform also gets the WebView cookie).
     */
    public static String getSessionId() {
        return getSavedAppSnsId();
    }

    /**
     * With nothing saved yet, the start time is now (the first start).
     */
    public static void loadAppStartData(JsgCommonHelper helper) {
        SharedPreferences prefs = getPrefs(R.string.preference_name_app_start_data);
        helper.setAppSnsId(prefs.getString(KEY_APP_SNS_ID, ""));
        // The current timestamp is only a default for a missing key and stays in memory until
        // saveAppStartData stores it; on a first start this gives the epoch-millisecond text of
        // the moment of loading.
        helper.setAppStartTime(prefs.getString(KEY_APP_START_TIME, helper.getTimeStamp()));
    }

    public static void saveAppStartData(JsgCommonHelper helper) {
        SharedPreferences.Editor editor = getPrefs(R.string.preference_name_app_start_data).edit();
        // Both keys go into one editor, so the single commit stores the SNS ID and the start time
        // together.
        editor.putString(KEY_APP_SNS_ID, helper.getAppSnsId());
        editor.putString(KEY_APP_START_TIME, helper.getAppStartTime());
        editor.commit();
    }

    /**
     * The call_back URL is the game's start page (getStartUrl).
     */
    public static void saveCallbackUrl(String url) {
        // Shares the start_url key with getStartUrl, which reads back exactly this value.
        putString(R.string.preference_name_app_start_data, KEY_START_URL, url);
    }

    public static String getStartUrl() {
        return getString(R.string.preference_name_app_start_data, KEY_START_URL);
    }

    // ---------------------------------------------------
    // Recovery data
    // ---------------------------------------------------
    public static void loadRecoveryData(JsgCommonHelper helper) {
        SharedPreferences prefs = getPrefs(R.string.preference_name_recovery);
        // On a fresh install all three fields read as "".
        helper.setStatus(prefs.getString(KEY_STATUS, ""));
        helper.setConfirmStatus(prefs.getString(KEY_CONFIRM_STATUS, ""));
        helper.setRecoverySnsId(prefs.getString(KEY_RECOVERY_SNS_ID, ""));
    }

    public static void saveRecoveryData(JsgCommonHelper helper) {
        SharedPreferences.Editor editor = getPrefs(R.string.preference_name_recovery).edit();
        editor.putString(KEY_STATUS, helper.getStatus());
        editor.putString(KEY_CONFIRM_STATUS, helper.getConfirmStatus());
        editor.putString(KEY_RECOVERY_SNS_ID, helper.getRecoverySnsId());
        editor.commit();
    }

    // ---------------------------------------------------
    // Login (agreement, cookie, sound)
    // ---------------------------------------------------
    /**
     * 初回起動判定. True until the player has an SNS id saved (has logged in to the game).
     */
    public static boolean checkFirstLogin() {
        // Reads the same key as getSavedAppSnsId, so clearing the start-data file makes this true
        // again.
        return getSavedAppSnsId().equals("");
    }

    public static void saveAgreementVersion(String version) {
        putString(R.string.preference_name_login, KEY_AGREEMENT_VERSION, version);
    }

    public static String getAgreementVersionCode() {
        return getString(R.string.preference_name_login, KEY_AGREEMENT_VERSION);
    }

    /**
     * Keeps the WebView cookies for url ("; " joined, as CookieManager gives them).
     */
    public static void saveWebviewCookie(String url) {
        // getCookie gives null when the URL has no cookies; that case is stored as "", the same
        // value getLoadCookie returns when nothing was ever saved.
        String cookie = CookieManager.getInstance().getCookie(url);
        putString(R.string.preference_name_login, KEY_WEBVIEW_COOKIE, cookie == null ? "" : cookie);
    }

    public static String getLoadCookie() {
        return getString(R.string.preference_name_login, KEY_WEBVIEW_COOKIE);
    }

    /**
     * Volumes are kept as text and read as "" when unset, so callers do any numeric parsing.
     */
    public static String getAppliBgmVolume() {
        return getString(R.string.preference_name_login, KEY_APPLI_BGM_VOLUME);
    }

    public static String getAppliVoiceVolume() {
        return getString(R.string.preference_name_login, KEY_APPLI_VOICE_VOLUME);
    }

    // ---------------------------------------------------
    // Popup banner
    // ---------------------------------------------------
    public static String getPopupIds() {
        return getString(R.string.preference_name_popup_bannaer, KEY_POPUP_IDS);
    }

    public static void savePopupIds(String popupIds) {
        putString(R.string.preference_name_popup_bannaer, KEY_POPUP_IDS, popupIds);
    }

    /**
     * JsgCommonHelper.checkPopupBannerRead parses this with Long.parseLong, so the value must be
     * epoch milliseconds written as digits.
     */
    public static void savePopupReadDate(String epochMillis) {
        putString(R.string.preference_name_popup_bannaer, KEY_POPUP_READ_DATE, epochMillis);
    }

    public static String getPopupReadDate() {
        return getString(R.string.preference_name_popup_bannaer, KEY_POPUP_READ_DATE);
    }

    // ---------------------------------------------------
    // Ad measurement
    // ---------------------------------------------------
    public static String getInstall() {
        return getString(R.string.preference_name_adstore, KEY_INSTALL);
    }

    public static void saveInstall() {
        // Stores the current time as epoch-millisecond text; getInstall reads "" until this has
        // run once.
        putString(R.string.preference_name_adstore, KEY_INSTALL, String.valueOf(System.currentTimeMillis()));
    }

    public static void saveAdIdRegistResult(boolean result) {
        SharedPreferences.Editor editor = getPrefs(R.string.preference_name_ad_id_regist).edit();
        editor.putBoolean(KEY_AD_ID_REGIST, result);
        editor.commit();
    }

    public static boolean checkAdIdRegist() {
        // Reads false until saveAdIdRegistResult has stored a value.
        return getPrefs(R.string.preference_name_ad_id_regist).getBoolean(KEY_AD_ID_REGIST, false);
    }

    /**
     * @return true when googlePlayAdId differs from the one kept, which it then keeps
     */
    public static boolean isSetAdid(String googlePlayAdId) {
        // Example: with "" kept and "abc" passed, the values differ, so "abc" is stored and true
        // is returned; a second call with "abc" then returns false.
        if (getString(R.string.preference_name_ad_id, KEY_AD_ID).equals(googlePlayAdId)) {
            return false;
        }
        putString(R.string.preference_name_ad_id, KEY_AD_ID, googlePlayAdId);
        return true;
    }

    // ---------------------------------------------------
    // Common
    // ---------------------------------------------------
    public static void clearPreferences(String prefFileName) {
        // Takes a raw file name rather than a resource id and removes every key in that file.
        SharedPreferences.Editor editor = getPrefs(prefFileName).edit();
        editor.clear();
        editor.commit();
    }
}
