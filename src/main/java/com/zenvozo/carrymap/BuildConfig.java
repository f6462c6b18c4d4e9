package com.zenvozo.carrymap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zenvozo.carrymap";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 10000089;
    public static final String VERSION_NAME = "5.6.3";
}
