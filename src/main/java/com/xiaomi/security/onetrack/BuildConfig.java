package com.xiaomi.security.onetrack;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.xiaomi.security.onetrack";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 250220;
    public static final String VERSION_NAME = "1.0.250220";
}
