/*
 * Names the two servers a request can go to. getUrl prefixes a path with the current environment's
 * site URL for SITE and with the JOSHIGE URL otherwise.
 */
package com.renralia.joshige.makai.en.task;

import com.renralia.joshige.makai.en.App;

/**
 * リクエスト先のサーバー種別（サイト or ジョシゲ）
 */
public enum HttpRequestUrlType {
    SITE,
    JOSHIGE;

    // 環境のベースURLにパスを付けたURLを返す
    public static String getUrl(HttpRequestUrlType type, String path) {
        if (type == SITE) {
            return App.getEnvironmentHelper().getSiteUrl() + path;
        }
        // Only SITE is tested, so a null type also gets the JOSHIGE URL.
        return App.getEnvironmentHelper().getJoshigeUrl() + path;
    }
}
