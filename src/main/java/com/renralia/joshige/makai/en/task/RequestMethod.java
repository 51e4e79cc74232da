/*
 * Lists the two HTTP methods requests can use. Each carries its name as a string equal to the
 * constant's own name.
 */
package com.renralia.joshige.makai.en.task;

/**
 * HTTPリクエストのメソッド
 */
public enum RequestMethod {
    GET("GET"),
    POST("POST");

    private final String methodName;

    RequestMethod(String methodName) {
        this.methodName = methodName;
    }

    // HttpURLConnection.setRequestMethodに渡す名前
    public String getMethodName() {
        return methodName;
    }
}
