/*
 * Wraps the Tencent self-update SDK. initManager initializes the shared TMSelfUpdateManager with
 * the application context, the channel id and the caller's two listeners. CheckSelfUpdate asks
 * that manager to look for an update. Init exceptions are printed and the manager is still
 * returned.
 */
package com.sydefen.babyinpalm.main.Util;

import android.os.Bundle;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;

public class AppUpdateUtil {
    public  static final String CHANNELID="YOUR_CHANNEL_ID";

    public static TMSelfUpdateManager initManager(ITMSelfUpdateListener iTMSelfUpdateListener, YYBDownloadListener yybDownloadListener){
        TMSelfUpdateManager sdkManager  = TMSelfUpdateManager.getInstance();
        try
        {
            Bundle customParams = null;
            //应用宝升级sdk初始化
            sdkManager.init( BabyInPalmApplication.getContext(), CHANNELID,  iTMSelfUpdateListener, yybDownloadListener, customParams);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sdkManager;
    }

    public static void CheckSelfUpdate(TMSelfUpdateManager sdkManager){
        try
        {
            //主动查询应用宝更新
            sdkManager.checkSelfUpdate();
        }
        catch (Throwable e)
        {
            // Throwable is caught, so both exceptions and errors from the check are logged instead
            // of reaching the caller.
            TMLog.e("AppUpdateUtil", ""+e);
        }
    }
}
