// Stand-in for the 360 camera SDK's (obfuscated) logger: writes to the Android log.
package com.qihoo.jiasdk.c;

import android.util.Log;

public class c {
    private static final String TAG = "jiasdk";
    private static boolean fileLog;

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void a(Exception e) {
        Log.e(TAG, String.valueOf(e));
    }

    public static void a(boolean open) {
        fileLog = open;
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
