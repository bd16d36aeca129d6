/*
 * Forwards each call unchanged, with the same tag and message, to android.util.Log at debug, error
 * or info level.
 */
package com.sydefen.babyinpalm.common.util;

import android.util.Log;

/**
 * Logging in one place.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
