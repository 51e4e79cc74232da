/*
 * Declares the URL operations a screen performs on its WebView: load, post, reload, clear, go
 * back, and call a native API with JSON parameters.
 */
package com.renralia.joshige.makai.en.webviewif;

import org.json.JSONObject;

/**
 * WebViewのURL操作を行う画面のインターフェース
 */
public interface ControlUrl {

    void loadUrl(String url);

    void reload();

    void postUrl(String url, byte[] postData);

    void clearWebView();

    void callNativeApi(String path, JSONObject params);

    boolean isNotExistWebView();

    void back();
}
