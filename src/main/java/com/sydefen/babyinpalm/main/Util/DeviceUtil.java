/*
 * Reads facts about the device from the Android Build constants and system services, and returns
 * each as a String. The methods keep no state, so any instance gives the same answers.
 */
package com.sydefen.babyinpalm.main.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Facts about the phone, sent to the server with feedback and device reports.
 */
public class DeviceUtil {
    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getPhoneSup() {
        return Build.MANUFACTURER;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width, then height, in pixels, for example "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String getDp(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /** Throws SecurityException without the phone-state permission. */
    public String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // String.valueOf turns a null id into the text "null", so the caller never gets null.
        return String.valueOf(manager.getDeviceId());
    }

    public String getNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Gives "none" with no active network; otherwise the platform's type name, such as WIFI or
        // MOBILE.
        return info == null ? "none" : info.getTypeName();
    }

    public String getAdresseMAC(Context context) {
        // The application context is used to reach the Wi-Fi service, so the manager does not hold
        // on to an activity.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // As with the id, a null address becomes the text "null".
        return String.valueOf(manager.getConnectionInfo().getMacAddress());
    }
}
