/*
 * Sets up the app-wide services once, when the process starts, and hands them out through static
 * getters and fields. onCreate fills the static members in order: preferences and editor first,
 * since the saved token is read from them, then the database helper, the image loader over
 * cacheDir/images, the upload manager and the push and IM setup, with LoginDao.initUser last.
 * setToken keeps the static token and the "token" preference in step. clearCache and getCacheSize
 * both go through the image loader.
 */
package com.sydefen.babyinpalm.common.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.sydefen.babyinpalm.YMPush.YMPushService;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.umeng.message.PushAgent;

import io.rong.imkit.RongIM;

import java.io.File;

/**
 * The application: opens the preferences, the database, the image loader, the Qiniu upload manager
 * and the push agent, and loads the saved user. Its members are static, for the whole app.
 */
public class BabyInPalmApplication extends Application {
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static UploadManager uploadManager;
    public static PushAgent mPushAgent;
    private static Context context;
    private static DBHelper dbHelper;
    private static ImageLoader imageLoader;
    private static String token = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = getSharedPreferences("tokenfile", MODE_PRIVATE);
        editor = preferences.edit();
        token = preferences.getString("token", "");
        dbHelper = new DBHelper(this);
        imageLoader = new ImageLoader(new File(getCacheDir(), "images"));
        Configuration.Builder config = new Configuration.Builder();
        String server = System.getProperty("babyinpalm.server");
        if (server != null && !server.isEmpty()) {
            config.zone(new FixedZone(new String[]{server.replaceFirst("^https?://", "")})).useHttps(false);
        }
        uploadManager = new UploadManager(config.build());
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setPushIntentServiceClass(YMPushService.class);
        RongIM.init(this);
        // This runs after every static member above has been set.
        LoginDao.initUser();
    }

    public static Context getContext() {
        return context;
    }

    public static String getToken() {
        return token;
    }

    /**
     * The static field changes at once, so getToken sees the new value right away, while apply
     * writes the preference to disk in the background.
     */
    public static void setToken(String newToken) {
        token = newToken;
        editor.putString("token", newToken);
        editor.apply();
    }

    public static SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Where the user's saved pictures go. */
    public static String getImageDir() {
        // A folder named BabyInPalm at the top of external storage; MultiSelectImageActivity lists
        // its .jpg, .jpeg and .png files.
        return new File(Environment.getExternalStorageDirectory(), "BabyInPalm").getPath();
    }

    public static long getCacheSize() {
        return imageLoader.getCacheSize();
    }

    /** Drops the cached pictures; on logout the token too. */
    public static void clearCache(boolean isLogout) {
        // Empties both the memory cache and the files of the disk cache.
        imageLoader.clear();
        if (isLogout) {
            setToken("");
        }
    }

    public static boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when there is no active network or when it is not connected yet.
        return info != null && info.isConnected();
    }
}
