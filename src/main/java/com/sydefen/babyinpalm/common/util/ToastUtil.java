package com.sydefen.babyinpalm.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast from a text or a string resource.
 */
public class ToastUtil {
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
