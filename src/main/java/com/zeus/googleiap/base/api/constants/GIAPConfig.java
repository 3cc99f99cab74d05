/*
 * Process-wide static settings for the billing SDK: the app key, debug, auto-consume and
 * auto-verify flags, a verify time limit, and access to the SDK version. All state lives in static
 * fields with no synchronization, so a value set here is what every later reader in the process
 * sees. Only the verify time is checked on input; the other setters store their argument as given.
 */
package com.zeus.googleiap.base.api.constants;

import com.zeus.googleiap.base.utils.LogUtils;

public class GIAPConfig {
    /**
     * 内购商品类型.
     */
    public static final String INAPP = "inapp";
    /**
     * 内购订阅类型.
     */
    public static final String SUBS = "subs";

    /**
     * Stays null until setAppKey is called, and getAppKey returns whatever was last stored.
     */
    private static String mAppKey;
    public static boolean mIsInit;
    /**
     * Debug mode starts on and stays on until setDebugMode(false) is called.
     */
    private static boolean mIsDebugMode = true;
    private static boolean mIsAutoConsume;
    private static boolean mIsAutoVerify;
    /**
     * Kept in milliseconds; the default 10*1000 is 10 seconds.
     */
    private static int mMaxVerifyTime = 10*1000;

    /**
     * 设置发行appkey.
     * @param appKey appKey.
     */
    public static void setAppKey(String appKey) {
        LogUtils.d("[GIAPConfig] appkey = " + appKey);
        mAppKey = appKey;
    }

    public static String getAppKey() {
        return mAppKey;
    }

    public static boolean isDebugMode() {
        return mIsDebugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        GIAPConfig.mIsDebugMode = debugMode;
    }

    public static boolean isAutoConsume() {
        return mIsAutoConsume;
    }

    public static void setAutoConsume(boolean autoConsume) {
        GIAPConfig.mIsAutoConsume = autoConsume;
    }

    public static boolean isAutoVerify() {
        return mIsAutoVerify;
    }

    public static void setAutoVerify(boolean autoVerify) {
        GIAPConfig.mIsAutoVerify = autoVerify;
    }

    /**
     * Takes seconds and stores milliseconds, so 15 becomes 15000. A negative value is ignored and
     * the previous limit stays, while 0 is accepted. The multiply is int arithmetic, so only
     * inputs up to 2147483 seconds convert without wrapping.
     */
    public static void setMaxVerifyTime(int verifyTime) {
        if (verifyTime >= 0) {
            GIAPConfig.mMaxVerifyTime = verifyTime*1000;
        }
    }

    public static int getMaxVerifyTime() {
        return mMaxVerifyTime;
    }
    /**
     * get SDK version.
     *
     * @return String version.
     */
    public static String getSdkVersion() {
        return Constants.SDK_VERSION;
    }
}
