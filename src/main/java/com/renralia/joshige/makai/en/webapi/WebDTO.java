package com.renralia.joshige.makai.en.webapi;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * One web-to-native call: its path (the service name), its parameters, and the reply for the page.
 */
public class WebDTO {

    /**
     * Global JavaScript function of the page that receives every reply.
     */
    public static final String JS_CALLBACK = "appCallback";

    private String path;
    private JSONObject params;
    private WebApiStatus status = WebApiStatus.SUCCESS;
    private Object addedParams;

    public WebDTO(String path, JSONObject params) {
        this.path = path;
        this.params = params != null ? params : new JSONObject();
    }

    public JSONObject getParams() {
        return this.params;
    }

    /**
     * Sets what the reply hands back as "params" in place of the call's own parameters.
     */
    public void addParams(Object params) {
        this.addedParams = params;
    }

    public void setStatus(WebApiStatus status) {
        this.status = status;
    }

    /**
     * Answers the page by calling appCallback({"name":..,"status":..,"params":..}) in it.
     * "appcall://callbackonly" (the only callback URL used) means no page is loaded, the callback only.
     */
    public void sendSuccess(WebView webView, String callbackUrl) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("name", this.path);
            reply.put("status", this.status.getCode());
            reply.put("params", this.addedParams != null ? this.addedParams : this.params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.evaluateJavascript(JS_CALLBACK + "(" + reply.toString() + ");", null);
    }
}
