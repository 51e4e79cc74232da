/*
 * Holds the JOSHIGE URL, site URL and app ID of one environment, read from string resources.
 * setProduction, setStaging and setTest switch all three at once. HttpRequestUrlType.getUrl and
 * the request tasks read these getters, so a switch applies to every request built after it.
 */
package com.renralia.joshige.makai.en.util;

import android.content.Context;

import com.renralia.joshige.makai.en.R;

/**
 * 接続環境（本番・ステージング・テスト）のURLとアプリIDを保持するヘルパークラス
 */
public class EnvironmentHelper {

    private Context context;
    private String joshigeUrl;
    private String siteUrl;
    private String appId;
    /**
     * True only after setProduction; staging and test both clear it.
     */
    private boolean isProduction;

    public EnvironmentHelper(Context context) {
        this.context = context;
        // Production until LogoActivity chooses, so a screen restored without it still has URLs.
        setProduction();
    }

    public void setProduction() {
        setEnvironment(R.string.joshige_url_production, R.string.site_url_production, R.string.app_id_production);
        isProduction = true;
    }

    public void setStaging() {
        setEnvironment(R.string.joshige_url_staging, R.string.site_url_staging, R.string.app_id_staging);
        isProduction = false;
    }

    public void setTest() {
        setEnvironment(R.string.joshige_url_test, R.string.site_url_test, R.string.app_id_test);
        isProduction = false;
    }

    /**
     * Sets all three values together, so the URLs and the app ID always belong to one environment.
     */
    private void setEnvironment(int joshigeUrlId, int siteUrlId, int appIdId) {
        joshigeUrl = context.getString(joshigeUrlId);
        siteUrl = context.getString(siteUrlId);
        appId = context.getString(appIdId);
    }

    public String getJoshigeUrl() {
        return joshigeUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * @return true off production
     */
    public boolean isDebugForJsgServiceCheck() {
        // Staging and test both give true here.
        return !isProduction;
    }
}
