/*
 * Reads the device's model name and Android release string straight from android.os.Build.
 */
package com.zeus.googleiap.base.utils;

import android.os.Build;

/**
 * Facts about the device.
 */
public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
