package com.renralia.joshige.makai.en;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renralia.joshige.makai.en";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "store";
    public static final int VERSION_CODE = 45;
    public static final String VERSION_NAME = "4.7.0";
}
