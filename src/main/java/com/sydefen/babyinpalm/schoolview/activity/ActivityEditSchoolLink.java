/*
 * Edits the school's link URL: it shows the school name and the current URL, and on save sends the
 * text through EditSchoolViewDao.addSchoolView under a fixed name with no old URLs and no files.
 * If the text equals the loaded URL, it reports success and closes without any request. Otherwise
 * a background task uploads, logs in again and retries once when the DAO returns -1. On success
 * the new link goes back to the caller in a result intent.
 */
package com.sydefen.babyinpalm.schoolview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.schoolview.dao.EditSchoolViewDao;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class ActivityEditSchoolLink extends BaseActivity implements View.OnClickListener {
    private UsualHeaderLayout headerLayout = null;
    private EditText multiText = null;
    private TextView titleView = null;
    /**
     * Last saved link; save compares the editor text with it to decide whether a request is
     * needed.
     */
    private String url = null;
    private WaitingDialog wDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_school_link_layout);
        Intent intent = getIntent();
        // Saved state takes priority over the intent, with an empty default if the key is absent.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url", "");
        } else {
            url = intent.getStringExtra("url");
        }
        initView();
        initData(intent);
    }

    private void initData(Intent intent) {
        // Requires LoginDao.user and its school to be set.
        titleView.setText(LoginDao.user.getSchool().getName());
        multiText.setText(url);
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_edit);
        multiText = (EditText) findViewById(R.id.multi_text);
        headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
        headerLayout.getEdit2View().setText("保存");
        headerLayout.getEdit2View().setOnClickListener(this);
        headerLayout.getBackView().setOnClickListener(this);
        headerLayout.setTitle(R.string.school_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_u:
                onBackPressed();
                finish();
                break;
            case R.id.edit_2_u:
                saveSchoolLink();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wDialog != null) {
            if (wDialog.isShowing()) {
                wDialog.stopAnimate();
                wDialog.dismiss();
            }
            wDialog = null;
        }
    }

    private void saveSchoolLink() {
        String newUrl = multiText.getEditableText().toString();
        // An unchanged text counts as saved: a success toast and close, with no network call.
        if (newUrl.equals(url)) {
            ToastUtil.showToast(this, R.string.upload_success, Toast.LENGTH_SHORT);
            onBackPressed();
            finish();
        } else {
            // The dialog is created once and reused by later saves on this screen.
            if (wDialog == null) {
                wDialog = new WaitingDialog(this, R.style.DialogStyle);
                wDialog.setText(R.string.waiting);
            }
            wDialog.show();
            wDialog.startAnimate();
            // The new url goes with the task and is stored on the activity only once it is saved, so
            // a save that failed is sent again.
            new ChangeSchoolLinkAsyncTask(this, newUrl).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    static class ChangeSchoolLinkAsyncTask extends AsyncTask<Void, Void, Integer> {
        private WeakReference<Activity> weakR;
        private String link;

        public ChangeSchoolLinkAsyncTask(Activity act, String link) {
            weakR = new WeakReference<Activity>(act);
            this.link = link;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The integer is 0 for success and otherwise a string resource id. If the activity is
            // already gone, nothing is sent and 0 is returned.
            if (weakR.get() != null) {
                try {
                    int code = EditSchoolViewDao.getInstance().addSchoolView("学校链接网址", link, "", null);
                    switch (code) {
                        case 0:
                            return 0;
                        case -1:
                            // Login -1 or -2 is reported directly, login 0 retries the upload
                            // once, and any other login value reports a server error. On the
                            // retry, 0 is success, -1 an account exception, -2 a server error and
                            // anything else a login error.
                            int loginCode = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                            if (loginCode == -1) {
                                return R.string.login_error;
                            } else if (loginCode == -2) {
                                return R.string.server_error;
                            } else if (loginCode == 0) {
                                switch (EditSchoolViewDao.getInstance().addSchoolView("学校链接网址", link, "", null)) {
                                    case 0:
                                        return 0;
                                    case -1:
                                        return R.string.account_exception;//账号异常
                                    case -2:
                                        return R.string.server_error;//服务器异常
                                    default:
                                        return R.string.login_error;
                                }
                            } else {
                                return R.string.server_error;
                            }
                        // A first result other than 0, -1 or -2 leaves the switch and returns 0,
                        // which onPostExecute treats as success.
                        case -2:
                            return R.string.server_error;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return R.string.data_error;
                } catch (IOException e) {
                    return R.string.net_error;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Nothing is done if the activity has already been collected or destroyed.
            if (weakR.get() != null && !weakR.get().isDestroyed()) {
                ActivityEditSchoolLink act = (ActivityEditSchoolLink) weakR.get();
                act.wDialog.stopAnimate();
                act.wDialog.dismiss();
                // 0 stores the link, returns it under "link" with RESULT_OK and finishes. Any
                // other value is toasted as a resource id, and the screen stays open for another
                // attempt.
                if (integer.intValue() == 0) {
                    act.url = link;
                    ToastUtil.showToast(act, R.string.upload_success, Toast.LENGTH_SHORT);
                    Intent intent = new Intent(act, ActivitySchoolViewScan.class);
                    intent.putExtra("link", act.url);
                    act.setResult(RESULT_OK, intent);
                    act.finish();
                } else {
                    ToastUtil.showToast(act, integer.intValue(), Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
