package com.renralia.joshige.makai.en.util;

/**
 * URL判定のヘルパークラス
 */
public class UriWrapper {

    /**
     * @param url 判定するURL
     * @param path パス、またはURLの先頭部分
     * @return url contains path
     */
    public static boolean containsPath(String url, String path) {
        return url.contains(path);
    }
}
