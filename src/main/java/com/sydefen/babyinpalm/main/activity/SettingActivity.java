/*
 * Settings screen for clearing the cache, changing the password and logging out. Clear-cache and
 * logout share one WarningDialog and install their own listener on each click. Confirming logout
 * shows a WaitingDialog and runs LogoutThread on a new thread, which reports through handle.
 * handle closes the waiting dialog; for codes 0 and -2 it clears data, finishes the first
 * collected activity and opens ActivityLogin. With an empty token, the password row is hidden and
 * logout goes straight to the login screen.
 */
package com.sydefen.babyinpalm.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.component.ideaView.WarningDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.dao.LogoutDao;
import com.sydefen.babyinpalm.common.listener.DialogListener;
import com.sydefen.babyinpalm.common.util.ActivityCollectorUtil;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.login.activity.ModifyPasswordActivity;
import com.sydefen.babyinpalm.login.dao.LogoutTimeDao;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private UsualHeaderLayout setting_title;
    private RelativeLayout clearCache;
    private RelativeLayout modify_password;
    private RelativeLayout logout;
    private WarningDialog wDialog = null;
    private WaitingDialog dialog = null;
    private SharedPreferences sp;
    /**
     * Static so the static LogoutTimeInfoAsync can write preferences. It is only set in initView,
     * so it is null until onCreate has run.
     */
    private static SharedPreferences.Editor editor;
    private LogoutTimeInfoAsync uploadInfoAsync;


    /**
     * Removes push tags. Each class id is split out of the comma list, so "12,15" issues two
     * deletes, "12" and "15". Then the school id and phone are removed in one call. All callbacks
     * ignore their result.
     */
    private void deleteTag(){
            if (LoginDao.user.getClassids()!=null){
                String[] tags=LoginDao.user.getClassids().split(",");
                for (String tag:tags) {
                    BabyInPalmApplication.mPushAgent.getTagManager().delete(new TagManager.TCallBack() {
                        @Override
                        public void onMessage(boolean b, ITagManager.Result result) {

                        }
                    },tag);
                }
            }
            BabyInPalmApplication.mPushAgent.getTagManager().delete(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {

                }
            }, LoginDao.user.getSchool().getId(),LoginDao.user.getPhone());

    }

    /**
     * Result codes: -1 is a network IO failure, -3 is a JSON failure, -4 is a server error, and -2
     * logs out anyway but also shows other_error. Every case stops and dismisses dialog, which is
     * created before LogoutThread starts.
     */
    private Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -3:
                    dialog.stopAnimate();
                    dialog.dismiss();
                    ToastUtil.showToast(SettingActivity.this, R.string.data_error, Toast.LENGTH_SHORT);
                    break;
                case -4:
                    dialog.stopAnimate();
                    dialog.dismiss();
                    ToastUtil.showToast(SettingActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
                    break;
                case -1:
                    dialog.stopAnimate();
                    dialog.dismiss();
                    ToastUtil.showToast(SettingActivity.this, R.string.net_error, Toast.LENGTH_SHORT);
                    break;
                case 0:
                    dialog.stopAnimate();
                    dialog.dismiss();
                    GetCommonDataUtil.clearData(true);
                    ActivityCollectorUtil.activities.get(0).finish();//销毁第一定的Activity（主界面的Activity）
                    Intent intent = new Intent(SettingActivity.this, ActivityLogin.class);
                    SettingActivity.this.startActivity(intent);
                    SettingActivity.this.finish();
                    break;
                case -2:
                    dialog.stopAnimate();
                    dialog.dismiss();
                    GetCommonDataUtil.clearData(true);
                    ActivityCollectorUtil.activities.get(0).finish();
                    intent = new Intent(SettingActivity.this, ActivityLogin.class);
                    SettingActivity.this.startActivity(intent);
                    SettingActivity.this.finish();
                    ToastUtil.showToast(SettingActivity.this, R.string.other_error, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initView();

    }

    private void initView() {
        setting_title = (UsualHeaderLayout) findViewById(R.id.setting_title);
        clearCache = (RelativeLayout) findViewById(R.id.clearCache);
        clearCache.setOnClickListener(this);
        modify_password= (RelativeLayout) findViewById(R.id.modify_password);
        modify_password.setOnClickListener(this);
        // An empty token is treated as having no logged-in session, so changing the password is
        // not offered.
        if (BabyInPalmApplication.getToken().equals("")){
            modify_password.setVisibility(View.GONE);
        }
        logout = (RelativeLayout) findViewById(R.id.logout);
        logout.setOnClickListener(this);
        setting_title.setTitle(R.string.setting);
        setting_title.getEdit2View().setVisibility(View.GONE);
        setting_title.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The "tokenfile" preferences hold the login_ok and upload_info flags written below.
        sp = getSharedPreferences("tokenfile", Activity.MODE_PRIVATE);
        editor = sp.edit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearCache://清除缓存
                // The size divided by 1024 is shown in K, and divided once more in M. For example,
                // 500 gives 0 and shows "小于 1 K". 3145728 gives 3072 K and shows "3 M". Results of
                // 1024 M or more show "大于 1 G".
                long size = BabyInPalmApplication.getCacheSize()/1024;
                String cacheSize = "";
                if (size == 0) {
                    cacheSize = "小于 1 K";
                } else if (size < 1024) {
                    cacheSize = size + " K";
                } else {
                    size /= 1024;
                    if (size < 1024) {
                        cacheSize = size + " M";
                    } else {
                        cacheSize = "大于 1 G";
                    }
                }
                // wDialog is shared with logout, so its listener is reset on every click;
                // confirming runs the action of the row tapped last.
                if (wDialog == null) {
                    wDialog = new WarningDialog(this, R.style.DialogStyle, new DialogListener() {

                        @Override
                        public void getResultBoolean(boolean result) {
                            if (result) {
                                GetCommonDataUtil.clearData(false);
                                wDialog.dismiss();
                            } else {
                                wDialog.dismiss();
                            }

                        }
                    });
                } else {
                    wDialog.setDialogListener(new DialogListener() {

                        @Override
                        public void getResultBoolean(boolean result) {
                            if (result) {
                                BabyInPalmApplication.clearCache(false);
                                wDialog.dismiss();
                            } else {
                                wDialog.dismiss();
                            }

                        }
                    });
                }
                wDialog.setWarnText("当前缓存：" + cacheSize + "，确定要删除吗？");
                wDialog.show();
                break;
            case R.id.logout://注销登陆
                // Without a token there is no server session to close, so the screen goes straight
                // to login.
                if (BabyInPalmApplication.getToken().equals("")){
                    ActivityCollectorUtil.activities.get(0).finish();
                    Intent intent = new Intent(SettingActivity.this, ActivityLogin.class);
                    startActivity(intent);
                    SettingActivity.this.finish();
                    return;
                }
                if (wDialog == null) {
                    wDialog = new WarningDialog(this, R.style.DialogStyle, new DialogListener() {

                        @Override
                        public void getResultBoolean(boolean result) {
                            if (result) {
                                // The waiting dialog is created once and reused. LogoutThread
                                // posts to handle, which dismisses it.
                                if (dialog == null) {
                                    dialog = new WaitingDialog(SettingActivity.this, R.style.DialogStyle);
                                }
                                dialog.setText(R.string.log_outing);
                                dialog.show();
                                dialog.startAnimate();
                                new Thread(new LogoutThread()).start();
                            } else {
                                wDialog.dismiss();
                            }

                        }
                    });
                } else {
                    wDialog.setDialogListener(new DialogListener() {

                        @Override
                        public void getResultBoolean(boolean result) {
                            if (result) {

                                if (dialog == null) {
                                    dialog = new WaitingDialog(SettingActivity.this, R.style.DialogStyle);
                                }
                                dialog.setText(R.string.log_outing);
                                dialog.show();
                                dialog.startAnimate();
                                new Thread(new LogoutThread()).start();

                            } else {
                                wDialog.dismiss();
                            }

                        }
                    });
                }
                // The prompt shows the logged-in phone number on the first line.
                wDialog.setWarnText(LoginDao.user.getPhone()+"\n确定退出登录吗？");
                wDialog.show();
                break;
            case R.id.modify_password:
                Intent psdintent=new Intent(SettingActivity.this, ModifyPasswordActivity.class);
                psdintent.putExtra("type",2);
                startActivity(psdintent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 退出登录
     *
     */
    class LogoutThread implements Runnable {

        /**
         * Push tags are deleted before the server logout call. On 0 the login_ok flag is cleared
         * and message 0 is sent after 200 ms. -2 is sent at once. Any other return value sends no
         * message.
         */
        @Override
        public void run() {
            try {
                deleteTag();
                int result = LogoutDao.logout();
                if (result == 0) {
                    editor.putBoolean("login_ok",false);
                    editor.apply();
                    handle.sendEmptyMessageDelayed(0, 200);
                } else if (result == -2) {
                    handle.sendEmptyMessage(-2);
                }
            } catch (IOException e) {
                handle.sendEmptyMessage(-1);
            } catch (JSONException e) {
                handle.sendEmptyMessage(-3);
            }
        }
    }

    /**
     * Reports the logout time through LogoutTimeDao while holding the activity by WeakReference.
     * Results: 0 is success, 2 is IO, 3 is JSON, and 4 is any other exception, which shows no
     * toast.
     */
    private static class LogoutTimeInfoAsync extends AsyncTask<String,Integer,Integer>{
        private WeakReference<SettingActivity> mac;
        LogoutTimeInfoAsync(SettingActivity activity){
            mac = new WeakReference<SettingActivity>(activity);
        }
        @Override
        protected Integer doInBackground(String... params) {

            Integer result = 0 ;
            try {
                // The two parameters are joined with one space, so ("a", "b") is sent as "a b".
                result = LogoutTimeDao.LogoutTimeDevice(mac.get(),params[0]+" "+params[1]);
                Log.d("SettingActivity","do here! code = " +result);
            } catch (IOException e) {
                result = 2;
            } catch (JSONException e) {
                result = 3;
            }catch (Exception e){
                result = 4;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(!isCancelled()){
                switch (integer){
                    // Marks the info as uploaded so it is recorded in the same "tokenfile"
                    // preferences.
                    case 0: editor.putBoolean("upload_info",true);
                        editor.apply();
                        break;
                    case 2:
                        ToastUtil.showToast(mac.get(),R.string.net_error,Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Showing dialogs are dismissed so they do not outlive the activity's window, and the
        // references are then dropped.
        if (dialog != null) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = null;
        if (wDialog != null) {
            if(wDialog.isShowing()){
                wDialog.dismiss();
            }
            wDialog = null;
        }
    }
}
