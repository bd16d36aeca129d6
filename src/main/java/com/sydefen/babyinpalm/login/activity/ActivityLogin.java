/*
 * Signs a user in through LoginDao on a background task. When the server returns the user's info,
 * it reads the schools and roles from that text and asks the user to pick one of each only when
 * there is more than one. It then sends the choice to the server, saves the user and opens the
 * main screen. The info string lives in the activity field and is shared by the choice dialogs and
 * the second task. Both tasks hold the activity weakly and drop their result when it is gone, and
 * the waiting dialog opened before each task is closed in that task's onPostExecute.
 */
package com.sydefen.babyinpalm.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.userinfo.entity.School;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

/**
 * Login: phone and password, then the school and role when the user has more than one, then the
 * main screen. A visitor enters the main screen without an account.
 */
public class ActivityLogin extends BaseActivity {
    private EditText login_phone;
    private EditText login_password;
    private WaitingDialog dialog;
    /** The answer of /app/user/get, for the school and role choice. */
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_visitor).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
        dialog = new WaitingDialog(this, R.style.DialogStyle);
        dialog.setText(R.string.waiting);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_btn:
                // Only the phone is trimmed; the password is sent as typed, so leading or trailing
                // spaces in it count.
                String phone = login_phone.getText().toString().trim();
                String password = login_password.getText().toString();
                // Nothing reaches the server unless both fields have text; the waiting dialog is
                // not shown in that case.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(this, R.string.login_empty, Toast.LENGTH_SHORT);
                    return;
                }
                dialog.show();
                dialog.startAnimate();
                new LoginAsync(this).execute(phone, password);
                break;
            case R.id.login_visitor:
                // An empty token marks a visitor; the main screen tests token emptiness to decide
                // which entries and tabs to allow.
                BabyInPalmApplication.setToken("");
                LoginDao.clearUser();
                startMain();
                break;
            case R.id.login_forget:
                startActivity(new Intent(this, ModifyPasswordActivity.class).putExtra("type", 1));
                break;
            default:
                break;
        }
    }

    private void startMain() {
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }

    private void stopWaiting() {
        dialog.stopAnimate();
        dialog.dismiss();
    }

    /** Lets the user pick one of the schools, then one of its roles. */
    private void chooseSchool() {
        // Schools are read from the stored info text, so this must run only after LoginAsync has
        // set info.
        final List<School> schools = LoginDao.getSchools(info);
        // With exactly one school, no dialog is shown and the choice goes straight to the roles.
        if (schools.size() == 1) {
            chooseRole(schools.get(0));
            return;
        }
        String[] names = new String[schools.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = schools.get(i).getName();
        }
        // Not cancellable, so the user must pick. The index passed back maps into the same schools
        // list because names were filled in that order.
        new AlertDialog.Builder(this).setTitle(R.string.choose_school).setCancelable(false)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        chooseRole(schools.get(which));
                    }
                }).show();
    }

    private void chooseRole(final School school) {
        // Roles are looked up by the chosen school's name in the same info text.
        final List<String> roles = LoginDao.getRols(school.getName(), info);
        if (roles.size() == 1) {
            choose(school, roles.get(0));
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.choose_role).setCancelable(false)
                .setItems(roles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        choose(school, roles.get(which));
                    }
                }).show();
    }

    /**
     * The waiting dialog is shown again because LoginAsync closed it before the choice dialogs
     * appeared.
     */
    private void choose(School school, String role) {
        dialog.show();
        dialog.startAnimate();
        new ChangeRoleAsync(this, school, role).execute();
    }

    /** Result: the login code, then 1 when the user info came back, 2 on IOException, 3 on JSONException. */
    private static class LoginAsync extends AsyncTask<String, Integer, Integer> {
        private final WeakReference<ActivityLogin> mac;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        private String result;

        LoginAsync(ActivityLogin activity) {
            mac = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // A nonzero login code is returned as is. onPostExecute treats -1 as wrong
                // credentials and any code it does not list as a server error.
                int code = LoginDao.login(strings[0], strings[1]);
                if (code != 0) {
                    return code;
                }
                result = LoginDao.GetInfo();
                // Parsed only to prove the answer is JSON; the object is thrown away, and a parse
                // failure becomes result 3.
                new org.json.JSONObject(result);
                return 1;
            } catch (IOException e) {
                return 2;
            } catch (JSONException e) {
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            ActivityLogin activity = mac.get();
            if (activity == null) {
                return;
            }
            activity.stopWaiting();
            switch (code) {
                case 1:
                    // Info is stored before chooseSchool, which reads it.
                    activity.info = result;
                    activity.chooseSchool();
                    break;
                case -1:
                    ToastUtil.showToast(activity, R.string.login_error, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    ToastUtil.showToast(activity, R.string.net_error, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.showToast(activity, R.string.data_error, Toast.LENGTH_SHORT);
                    break;
                default:
                    ToastUtil.showToast(activity, R.string.server_error, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /** Tells the server the chosen school and role, then saves the user. */
    private static class ChangeRoleAsync extends AsyncTask<String, Integer, Integer> {
        private final WeakReference<ActivityLogin> mac;
        private final School school;
        private final String role;

        ChangeRoleAsync(ActivityLogin activity, School school, String role) {
            mac = new WeakReference<>(activity);
            this.school = school;
            this.role = role;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int code = LoginDao.ChangeRole(school.getId(), role);
            if (code == 0) {
                // Runs on the background thread before onPostExecute, so the user is saved by the
                // time the main screen opens.
                LoginDao.saveUserAll(school, role, mac.get().info);
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer code) {
            ActivityLogin activity = mac.get();
            if (activity == null) {
                return;
            }
            activity.stopWaiting();
            if (code == 0) {
                activity.startMain();
            } else {
                // -5 is shown as a network error, and any other nonzero code as a server error.
                ToastUtil.showToast(activity, code == -5 ? R.string.net_error : R.string.server_error, Toast.LENGTH_SHORT);
            }
        }
    }
}
