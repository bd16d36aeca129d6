/*
 * Wraps the RongIM client for this app: it connects with a token, keeps that token per logged-in
 * user, and resolves user ids to names and avatars for chat. State is shared through the static
 * LoginDao.user, whose id keys the "rongtoken" preferences and whose fields feed the token
 * request. User lookups search three local tables first, and only on a miss start a background
 * server request. That request does not return its result; it pushes it into RongIM's user cache.
 * The token request reports back through a GetTokenListener on the main thread.
 */
package com.sydefen.babyinpalm.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.talk.listener.GetTokenListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RongUtils {

    private static final String TAG = "RongUtils";


    private static RongUtils instance = null;

    private static final String PREF_TOKEN = "rongtoken";

    /**
     * The single instance is created lazily on the first call.
     */
    public static RongUtils getInstance() {
        if (instance == null) {
            instance = new RongUtils();
        }
        return instance;
    }

    public void connect(final String token, final Context mContext) {
        //链接融云服务器
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                LogUtil.e("connect to rong server", "on token incorrect");
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.i("connect to rong server", "success" + s);
                // The token is stored only after the server accepts it, so a token that fails to
                // connect is never saved.
                RongUtils.this.saveTokenOnDb(token, mContext);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.e("connect to rong server", "on error on" + errorCode.toString());
            }
        });
    }


    //存储融云token
    private void saveTokenOnDb(String token, Context mcontext) {
        // Tokens are keyed by user id, so each account keeps its own entry; with no logged-in user
        // nothing is written.
        if (LoginDao.user != null) {
            SharedPreferences prefs = mcontext.getSharedPreferences(PREF_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(LoginDao.user.getId(), token);
            editor.apply();
        }
    }

    //读取融云token
    public String getTokenOnDb(Context mcontext) {
        String token = null;
        // Returns null when no user is logged in or no token was saved for that user's id.
        if (LoginDao.user != null) {
            SharedPreferences prefs = mcontext.getSharedPreferences(PREF_TOKEN, Context.MODE_PRIVATE);
            token = prefs.getString(LoginDao.user.getId(), null);
        }
        return token;
    }

    public void startPrivateChat(Context context, String id, String name) {
        RongIM.getInstance().startPrivateChat(context, id, name);
    }

    public void getTokenOnServer(Activity activity, GetTokenListener listener) {
        // The listener is called from onPostExecute, so it runs on the main thread after the
        // request finishes.
        new GetTokenAsyncTask(activity, listener).execute();
    }


    public UserInfo findUserInfoById(String id) {
        UserInfo userInfo;
        // A null or empty id returns null at once, without touching the database or server.
        if (id == null || id.equals("")) {
            return null;
        }
        userInfo = findUserInfoFromDb(id);
        if (userInfo == null) {
            LogUtil.e(TAG, "begin to find user from server");
            // The server lookup is asynchronous, so this call still returns null. The found user
            // reaches RongIM only through refreshUserInfoCache in the task.
            new GetUserAsyncTask().execute(id);
        }
        return userInfo;
    }


    /**
     * Searches user, then par_connect, then tea_connect, and takes the first table that has a row
     * for the id. The name and url_scale columns become the UserInfo's name and portrait Uri.
     */
    private UserInfo findUserInfoFromDb(String id) {
        UserInfo userInfo = null;
        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getReadableDatabase();
        LogUtil.e(TAG, "begin to find user table");
        Cursor cursor = db.rawQuery("select name,url_scale from user where id=?", new String[]{id});
        if (cursor.moveToFirst()) {
            String name = cursor.getString(0);
            String url = cursor.getString(1);
            userInfo = new UserInfo(id, name, Uri.parse(url));
            db.close();
            LogUtil.e(TAG, "find user table success:" + userInfo.getName());
        } else {
            LogUtil.e(TAG, "begin to find parent table");
            cursor = db.rawQuery("select name,url_scale from par_connect where id=?", new String[]{id});
            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String url = cursor.getString(1);
                userInfo = new UserInfo(id, name, Uri.parse(url));
                db.close();
                LogUtil.e(TAG, "find par_connect table success:" + userInfo.getName());
            } else {
                LogUtil.e(TAG, "begin to find teacher table");
                cursor = db.rawQuery("select name,url_scale from tea_connect where id=?", new String[]{id});
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    String url = cursor.getString(1);
                    userInfo = new UserInfo(id, name, Uri.parse(url));
                    db.close();
                    LogUtil.e(TAG, "find teacher table success:" + userInfo.getName());
                } else {
                    LogUtil.e(TAG, "find no user");
                }
            }
        }
        return userInfo;
    }


    public void refreshUserInfo(UserInfo userInfo) {
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }

    /**
     * The task is a static nested class, so it holds no reference to RongUtils. The activity is
     * held weakly and is used only to name the log entry on failure.
     */
    static class GetTokenAsyncTask extends AsyncTask<Void, Void, Void> {

        private String token;
        private WeakReference<Activity> weakActivity;
        private GetTokenListener mListener;

        public GetTokenAsyncTask(Activity activity, GetTokenListener listener) {
            weakActivity = new WeakReference<>(activity);
            mListener = listener;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            if (token != null && token.equals("")) {
            }
            // The listener always receives token. It stays null when the request or JSON parsing
            // throws before the "token" field is read. Because token is assigned before success is
            // checked, a reply with success false still passes on its "token" value.
            mListener.showToken(token);
        }

        @Override
        protected Void doInBackground(Void... params) {
            StringBuffer stringBuffer = new StringBuffer("http://203.0.113.10/yunschool");
            // Builds the request from LoginDao.user's id, name and scaled picture path. It
            // therefore needs a logged-in user before execute is called.
            stringBuffer.append("/app/rong/getToken")
                    .append("?user_id=").append(LoginDao.user.getId())
                    .append("&user_name=").append(LoginDao.user.getName())
                    .append("&user_pic_path=").append(LoginDao.user.getUrl_scale());

            try {
                String ret = OkHttp3Manager.getManager().getString(stringBuffer.toString());
                LogUtil.e(TAG, "find user from service result:" + ret);
                JSONObject jsonObject = new JSONObject(ret);
                // success, token and code are all read with strict getters, so a reply missing any
                // one of them throws JSONException. In that case the failure log line is skipped.
                Boolean success = jsonObject.getBoolean("success");
                token = jsonObject.getString("token");
                int code = jsonObject.getInt("code");

                if (!success) {
                    if (weakActivity != null && weakActivity.get() != null) {
                        LogUtil.e(weakActivity.get().getClass().getSimpleName(), "get token on server fail:" + code);
                    }

                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Looks one user up on the server by id. On success it builds a UserInfo from "name" and
     * "picPath" and hands it straight to RongIM's cache; the task returns nothing to its caller.
     */
    static class GetUserAsyncTask extends AsyncTask<String, Void, Void> {

        private UserInfo userInfo;

        @Override
        protected Void doInBackground(String... params) {
            String user_id = params[0];
            StringBuffer stringBuffer = new StringBuffer("http://203.0.113.10/yunschool");
            stringBuffer.append("/getuser")
                    .append("?user_id=").append(user_id);
            try {
                String ret = OkHttp3Manager.getManager().getString(stringBuffer.toString());
                JSONObject jsonObject = new JSONObject(ret);
                Boolean success = jsonObject.getBoolean("success");
                // The value is discarded, but the strict getter still makes a reply without "code"
                // throw. That skips the cache update.
                jsonObject.getInt("code");
                if (success) {
                    String name = jsonObject.getString("name");
                    String url = jsonObject.getString("picPath");
                    userInfo = new UserInfo(user_id, name, Uri.parse(url));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
