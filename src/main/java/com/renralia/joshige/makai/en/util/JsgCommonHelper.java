package com.renralia.joshige.makai.en.util;

import android.content.Context;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.BuildConfig;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.adv.VLinkHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ジョシゲ共通データ（アプリ起動データ・復旧データ）の保持とURL・UAのヘルパークラス
 */
public class JsgCommonHelper {

    /**
     * A site page loaded longer ago than this counts as an expired session (30 minutes).
     */
    private static final long SESSION_TIME_MILLIS = 30 * 60 * 1000L;

    private Context context;

    // アプリ起動データ
    private String appSnsId = "";
    private String appStartTime = "";

    // 復旧データ
    private String status = "";
    private String confirmStatus = "";
    private String recoverySnsId = "";

    public JsgCommonHelper(Context context) {
        this.context = context;
    }

    // ---------------------------------------------------
    // App start data
    // ---------------------------------------------------
    public String getAppSnsId() {
        return appSnsId;
    }

    public void setAppSnsId(String appSnsId) {
        this.appSnsId = appSnsId;
    }

    public String getAppStartTime() {
        return appStartTime;
    }

    public void setAppStartTime(String appStartTime) {
        this.appStartTime = appStartTime;
    }

    // ---------------------------------------------------
    // Recovery data
    // ---------------------------------------------------
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * "0" recovery data exists, "1" no data, anything else an error.
     */
    public String getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getRecoverySnsId() {
        return recoverySnsId;
    }

    public void setRecoverySnsId(String recoverySnsId) {
        this.recoverySnsId = recoverySnsId;
    }

    // ---------------------------------------------------
    // Device and request values
    // ---------------------------------------------------
    /**
     * App token for the user agent. Callers append it to the WebView's own, so it starts with a space.
     */
    public String getUA() {
        return " " + context.getString(R.string.app_id_production) + "/" + BuildConfig.VERSION_NAME + " (Android)";
    }

    public String getTerminalKey() {
        return VLinkHelper.getVID1();
    }

    /**
     * @return epoch millis as text
     */
    public String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public String getDeviceTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * @return true when the popup banners were not read today (or never)
     */
    public boolean checkPopupBannerRead() {
        String readDate = Preference.getPopupReadDate();
        if (readDate.equals("")) {
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String readDay = format.format(new Date(Long.parseLong(readDate)));
        return !readDay.equals(format.format(new Date()));
    }

    // ---------------------------------------------------
    // URL
    // ---------------------------------------------------
    public String getAccessUrlForContents(String path) {
        return App.getEnvironmentHelper().getSiteUrl() + path;
    }

    /**
     * @param command "key=value&..." with URL-encoded values
     * @return the decoded value of key, "" when absent
     */
    public String get_link_value(String command, String key) {
        String value = get_parameter(command, key);
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * @param query "name=value&..."
     * @return the raw value of name, "" when absent
     */
    public String get_parameter(String query, String name) {
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0 && pair.substring(0, index).equals(name)) {
                return pair.substring(index + 1);
            }
        }
        return "";
    }

    /**
     * @param lastLoadMillis last site load time, 0 when none
     * @return true when the session time has passed since lastLoadMillis
     */
    public boolean isOverSessionTime(long lastLoadMillis) {
        return 0 < lastLoadMillis && SESSION_TIME_MILLIS < System.currentTimeMillis() - lastLoadMillis;
    }
}
