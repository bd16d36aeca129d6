/*
 * Looks up the system-assigned user id of an installed package by its package name and returns it
 * as a decimal string.
 */
package com.sydefen.babyinpalm.main.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public  class GetUid {
    public static String getUid(Context context,String app_name) {
        // Stays "" and is returned as-is when the package is not installed.
        String uid="";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(app_name,PackageManager.GET_META_DATA);
            uid = String.valueOf(ai.uid);
            Log.i("APP.uid: ", String.valueOf(ai.uid));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }

}
