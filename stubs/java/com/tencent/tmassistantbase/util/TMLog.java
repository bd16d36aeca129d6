// Stand-in for Tencent's YYB self-update SDK (not served here): its log, written to Android's log.
package com.tencent.tmassistantbase.util;

import android.util.Log;

public class TMLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
