package com.renralia.joshige.makai.en.webapi;

/**
 * Result of one web-to-native call. The code is what the page receives as "status".
 */
public enum WebApiStatus {
    SUCCESS(0),
    PARAM_ERROR(1);

    private final int code;

    WebApiStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
