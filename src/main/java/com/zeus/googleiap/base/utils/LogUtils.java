package com.zeus.googleiap.base.utils;

import android.util.Log;

import com.zeus.googleiap.base.api.constants.GIAPConfig;

/**
 * Log print management class.
 */
public class LogUtils {
    /**
     * Every message from this class is written under this single tag.
     */
    private static final String TAG = "ZeusGoogleIAPSDK";

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param msg The message you would like logged.
     * @return print status code.
     */
    public static int v(String msg) {
        // Verbose and debug output is printed only in debug mode. Otherwise nothing is logged and
        // 0 is returned instead of the byte count that Log reports.
        if (GIAPConfig.isDebugMode()) {
            return Log.v(TAG, msg);
        }
        return 0;
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param msg The message you would like logged.
     * @return print status code.
     */
    public static int d(String msg) {
        if (GIAPConfig.isDebugMode()) {
            return Log.d(TAG, msg);
        }
        return 0;
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     * @return print status code.
     */
    public static int d(String msg, Throwable tr) {
        if (GIAPConfig.isDebugMode()) {
            return Log.d(TAG, msg, tr);
        }
        return 0;
    }

    /**
     * Send an {@link Log#INFO} log message.
     *
     * @param msg The message you would like logged.
     * @return print status code.
     */
    public static int i(String msg) {
        // Info and error output is always printed, whatever the debug setting, so it appears in
        // release builds too.
        return Log.i(TAG, msg);
    }

    /**
     * Send an {@link Log#INFO} log message.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log.
     * @return print status code.
     */
    public static int i(String msg, Throwable tr) {
        return Log.i(TAG, msg, tr);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param msg The message you would like logged.
     * @return print status code.
     */
    public static int e(String msg) {
        return Log.e(TAG, msg);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     * @return print status code.
     */
    public static int e(String msg, Throwable tr) {
        return Log.e(TAG, msg, tr);
    }
}
