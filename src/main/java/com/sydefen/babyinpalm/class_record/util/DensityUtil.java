package com.sydefen.babyinpalm.class_record.util;

import android.content.Context;

/**
 * The screen's density: pixels per dp.
 */
public class DensityUtil {
    public static float getDensityUtil(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
