package com.sydefen.babyinpalm.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities alive now, oldest first; BaseActivity adds and removes them.
 */
public class ActivityCollectorUtil {
    public static List<Activity> activities = new ArrayList<>();
}
