/*
 * Static facade over the camera SDK: init reads appId and appSdkKey from the app's manifest
 * meta-data and records a callback, loginSDK stores a user token and starts MessageService, and
 * the create methods hand out a live or recorded player after tearing down whichever players
 * existed before. All state lives in static fields shared by every caller, so init must run before
 * loginSDK for login to succeed, while destroy and logoutSDK each clear part of that state. A
 * missing configuration or token is reported through QihooCallback.onErrorMsg with codes 10001 to
 * 10003 and is also logged. createWav turns Wi-Fi credentials plus a timestamp into a sound file
 * and records its status in createWavError.
 */
package com.qihoo.jiasdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.jiasdk.c.a;
import com.qihoo.jiasdk.c.c;
import com.qihoo.jiasdk.c.i;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.UserToken;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.CameraRecordPlayer;
import com.qihoo.jiasdk.play.PlayerCallback;
import com.qihoo.jiasdk.service.MessageService;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.voicebarcode.Sender;

import java.io.File;

public class Qihoo360Camera {
    private static String appId;
    public static Context context;
    private static boolean initialized;
    private static boolean logined;
    private static QihooCallback qihooCallback;
    private static UserToken userToken;
    private static String appSdkKey;
    private static CameraPlayer cameraPlayer;
    private static CameraRecordPlayer cameraRecordPlayer;
    /**
     * Status of the last createWav call: 0 on success, -1 when the directory is missing, -2 when
     * building the payload threw, otherwise the code Sender reported.
     */
    private static int createWavError = 0;

    /**
     * Destroys any existing live player and any existing recorded player before creating the new
     * one, so only the newest player is left undestroyed.
     */
    public static CameraPlayer createCameraPlayer(Camera camera, PlayerCallback playerCallback) {
        if (cameraPlayer != null) {
            cameraPlayer.mRealTimeManager.g();
            cameraPlayer.onDestroy();
        }

        if (cameraRecordPlayer != null) {
            cameraRecordPlayer.mRecordManager.g();
            cameraRecordPlayer.onDestroy();
        }

        cameraPlayer = new CameraPlayer(camera, playerCallback);
        cameraPlayer.setTalkMode(1);
        return cameraPlayer;
    }

    /**
     * Uses the same teardown as createCameraPlayer, so creating a record player also ends any live
     * playback; no talk mode is set here.
     */
    public static CameraRecordPlayer createCameraRecordPlayer(Camera camera, PlayerCallback playerCallback) {
        if (cameraPlayer != null) {
            cameraPlayer.mRealTimeManager.g();
            cameraPlayer.onDestroy();
        }

        if (cameraRecordPlayer != null) {
            cameraRecordPlayer.mRecordManager.g();
            cameraRecordPlayer.onDestroy();
        }

        cameraRecordPlayer = new CameraRecordPlayer(camera, playerCallback);
        return cameraRecordPlayer;
    }

    /**
     * Writes the Wi-Fi credentials as a sound file; returns the timestamp embedded in it, or null on failure.
     */
    public static String createWav(String wavPath, String wavName, String ssid, String password) {
        String timestamp;
        File wavDir = new File(wavPath);
        if (wavDir.exists()) {
            File wavFile = new File(wavDir, wavName);
            // An old file of the same name is removed first, but the result of delete is not
            // checked.
            if (wavFile.exists()) {
                wavFile.delete();
            }

            // Keeps the last eight decimal digits of the epoch milliseconds, without zero padding:
            // 1234567890123 % 100000000 gives "67890123". This value goes into the payload and is
            // also the return value.
            timestamp = String.valueOf(System.currentTimeMillis() % 100000000L);

            String encoded;
            // The payload has the form WIFI:S:<ssid>;P:<password>;TS:<timestamp>;Q:<appId>;; and
            // the result of a.b on it is what Sender writes to the file. Any exception aborts with
            // -2 and null.
            try {
                encoded = a.b("WAV_CIPHER_KEY16", "WIFI:S:" + ssid + ";P:" + password + ";TS:" + timestamp + ";Q:" + appId + ";;");
            } catch (Exception ex) {
                createWavError = -2;
                ex.printStackTrace();
                c.a("createWav error:" + createWavError);
                return null;
            }
            if (Sender.createWav(encoded, wavFile.getAbsolutePath())) {
                createWavError = 0;
            } else {
                createWavError = Sender.getErrorCode();
                timestamp = null;
            }
        } else {
            // A missing directory is reported only through createWavError, not through the
            // callback.
            createWavError = -1;
            timestamp = null;
        }

        return timestamp;
    }

    /**
     * Clears the configuration and callback but not logined or userToken; logoutSDK clears those.
     */
    public static void destroy() {
        initialized = false;
        qihooCallback = null;
        context = null;
        i.a = null;
        appId = null;
        appSdkKey = null;
    }

    /**
     * Returns the stored key even when it is empty, after reporting error 10003 to the callback
     * (if one is set) and logging it, so callers must check the result themselves.
     */
    public static String getAppKey() {
        if (TextUtils.isEmpty(appSdkKey)) {
            if (getQihooCallback() != null) {
                getQihooCallback().onErrorMsg(10003, "appSdkKey is null");
            }

            c.e("appSdkKey is null");
        }

        return appSdkKey;
    }

    public static String getAppid() {
        if (TextUtils.isEmpty(appId)) {
            if (getQihooCallback() != null) {
                getQihooCallback().onErrorMsg(10003, "appid is null");
            }

            c.e("appid is null");
        }

        return appId;
    }

    public static int getCreateWavError() {
        return createWavError;
    }

    public static QihooCallback getQihooCallback() {
        return qihooCallback;
    }

    public static String getSDKVersion() {
        return "3.1.0";
    }

    /**
     * Never returns null: without a login it reports 10002 and returns a fresh UserToken that is
     * not stored, so each such call yields a new object.
     */
    public static UserToken getUserToken() {
        if (userToken == null) {
            if (getQihooCallback() != null) {
                getQihooCallback().onErrorMsg(10002, "token is null");
            }

            c.e("UserToken is null");
            return new UserToken();
        } else {
            return userToken;
        }
    }

    public static boolean init(Context context_, QihooCallback qihooCallback_) {
        context = context_;
        i.a = context_;

        // Both values come from the application's manifest meta-data. If metaData is absent,
        // getString is called on null and the exception is caught, leaving both values null so
        // this call does not set initialized.
        try {
            appId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("appId");
            appSdkKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("appSdkKey");
        } catch (Exception ex) {
            ex.printStackTrace();
            c.a(ex);
        }

        qihooCallback = qihooCallback_;
        // initialized is set true only here; a later init with missing keys does not reset it, and
        // only destroy does.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSdkKey)) {
            initialized = true;
        }

        // Statistics setup runs whether or not the keys were found, using appId (possibly null) as
        // the channel.
        QHStatAgent.init(context_);
        QHStatAgent.setChannel(context_, appId);
        QHStatAgent.setTags(context_, "3.1.0");
        return initialized;
    }

    public static boolean isLogined() {
        return logined;
    }

    /**
     * userToken_ must be non-null because check() is called on it; the token is stored even when
     * it fails the check.
     */
    public static boolean loginSDK(UserToken userToken_) {
        userToken = userToken_;
        logined = userToken_.check();
        if (!logined && getQihooCallback() != null) {
            getQihooCallback().onErrorMsg(10001, "token信息不全");
        }

        // MessageService is restarted with the token's usid only when an earlier init succeeded
        // and the token passed check. Otherwise the token stays stored but false is returned.
        if (initialized && logined) {
            MessageService.c();
            MessageService.a(userToken.getUsid(), context);
            return true;
        } else {
            return false;
        }
    }

    public static void logoutSDK() {
        logined = false;
        userToken = null;
        MessageService.c();
    }

    public static void setFileLog(boolean isOpen) {
        c.a(isOpen);
    }

    public static void setQihooCallback(QihooCallback qihooCallback) {
        Qihoo360Camera.qihooCallback = qihooCallback;
    }
}
