/*
 * Ties one service to the WebView it answers: run starts the service, and the service reports back
 * through onCompleted. setService must come before run.
 */
package com.renralia.joshige.makai.en.webapi;

import android.webkit.WebView;

import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;

/**
 * Runs one service for a page and answers the page when the service completes.
 */
public class WebServiceController implements ServiceControlDelegate {

    private static final String CALLBACK_URL = "appcall://callbackonly";

    private WebView webView;
    private BaseService service;

    WebServiceController(WebView webView) {
        this.webView = webView;
    }

    void setService(BaseService service) {
        this.service = service;
    }

    public void run() {
        this.service.run();
    }

    @Override
    public void onCompleted(WebDTO result) {
        // Sends the result to the page's appCallback function without loading any page.
        result.sendSuccess(this.webView, CALLBACK_URL);
    }
}
