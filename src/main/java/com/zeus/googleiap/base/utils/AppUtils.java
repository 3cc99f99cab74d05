package com.zeus.googleiap.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the host app.
 */
public class AppUtils {

    /**
     * @return the app's version name, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package data; versionName itself can be null when the
            // manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("[getAppVersion] " + e.getMessage());
            return "";
        }
    }
}
