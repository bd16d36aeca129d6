/*
 * Builds the home screen: it wires each entry view to onClick, fills the tab pages, and shows the
 * user's name and picture on each resume. Most entries go through openList or openSchoolPage,
 * which stop a visitor (empty token) with a toast. Tabs are kept in the pages list in the order
 * they were added, so a tab position indexes that list, and showPage swaps the visible fragment
 * and tracks it in shown. Name and picture changes run in ChangeUserAsync, which retries once
 * after a fresh login and refreshes the header on success. A receiver registered in onCreate and
 * removed in onDestroy puts pushed text into the message line.
 */
package com.sydefen.babyinpalm.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.about.activity.ActivityAgreement_about;
import com.sydefen.babyinpalm.childinfo.activity.ChildInfoActivity;
import com.sydefen.babyinpalm.babyrecipes.activity.BabyRecipesActivity;
import com.sydefen.babyinpalm.class_record.activity.ClassRecordMainActivity;
import com.sydefen.babyinpalm.childinfo.dao.GetChildDao;
import com.sydefen.babyinpalm.common.actitity.ActivityDataList;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UpdateDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.schoolbus.activity.SchoolBusActivity;
import com.sydefen.babyinpalm.schoolview.activity.ActivitySchoolViewScan;
import com.sydefen.babyinpalm.directseeding.activity.DirectSeedingActivity;
import com.sydefen.babyinpalm.common.listener.UpdateListener;
import com.sydefen.babyinpalm.forleave.activity.ForLeaveActivity;
import com.sydefen.babyinpalm.common.util.RongUtils;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.Util.AppUpdateUtil;
import com.sydefen.babyinpalm.talk.listener.GetTokenListener;
import com.sydefen.babyinpalm.userinfo.dao.ChangeUserImageDao;
import com.sydefen.babyinpalm.userinfo.dao.ChangeUserNameDao;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.TMSelfUpdateUpdateInfo;
import com.sydefen.babyinpalm.main.fragment.notice.fragment.NoticeFragment;
import com.sydefen.babyinpalm.main.fragment.record.activity.RecordSelectActivity;
import com.sydefen.babyinpalm.main.fragment.YuerPageFragment;
import com.sydefen.babyinpalm.main.fragment.CommunityFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The main screen: the user's name and picture, the push messages, an entry to each part of the app,
 * and the tab pages below.
 */
public class ActivityMain extends BaseActivity {
    /**
     * Request code for the image picker; onActivityResult acts only on results carrying it.
     */
    private static final int PICK_IMAGE = 1;
    private TextView main_user_name;
    private ImageView main_user_image;
    private TextView main_message;
    private final List<Fragment> pages = new ArrayList<>();
    /**
     * Null until the first showPage call; after that, always the fragment currently visible.
     */
    private Fragment shown;
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TextView treats a missing "lc" extra (null) as empty text, so the line is cleared.
            main_message.setText(intent.getStringExtra("lc"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_user_name = (TextView) findViewById(R.id.main_user_name);
        main_user_image = (ImageView) findViewById(R.id.main_user_image);
        main_message = (TextView) findViewById(R.id.main_message);
        main_user_name.setOnClickListener(this);
        main_user_image.setOnClickListener(this);
        findViewById(R.id.main_entry_setting).setOnClickListener(this);
        findViewById(R.id.main_entry_agreement).setOnClickListener(this);
        findViewById(R.id.main_entry_privacy).setOnClickListener(this);
        TabLayout tabs = (TabLayout) findViewById(R.id.main_tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.main_entry_school_bus).setOnClickListener(this);
        findViewById(R.id.main_entry_directseeding).setOnClickListener(this);
        findViewById(R.id.main_entry_school_view).setOnClickListener(this);
        // Unregistered in onDestroy; each broadcast with this action replaces the message line.
        registerReceiver(messageReceiver, new IntentFilter("com.message"));
        findViewById(R.id.main_entry_notice).setOnClickListener(this);
        findViewById(R.id.main_entry_eat).setOnClickListener(this);
        findViewById(R.id.main_entry_dynamic).setOnClickListener(this);
        findViewById(R.id.main_entry_message_board).setOnClickListener(this);
        findViewById(R.id.main_entry_record).setOnClickListener(this);
        findViewById(R.id.main_entry_child).setOnClickListener(this);
        findViewById(R.id.main_entry_class_record).setOnClickListener(this);
        findViewById(R.id.main_entry_baby_recipes).setOnClickListener(this);
        findViewById(R.id.main_entry_forleave).setOnClickListener(this);
        // Only the parent role loads its children. The work runs on the shared pool because it
        // does network and JSON work, and a failure is only printed.
        if ("家长".equals(LoginDao.user.getRole())) {
            // the children that the leave form offers (GetChildDao.students)
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        GetChildDao.getChild();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The notice tab exists only for signed-in users, which shifts positions: for a visitor,
        // tab 0 is the 育儿 page and tab 1 the 社群 page.
        if (!BabyInPalmApplication.getToken().isEmpty()) {
            addPage(tabs, NoticeFragment.getInstance(), getString(R.string.notice_tab));
        }
        addPage(tabs, YuerPageFragment.getInstance(), "育儿");
        addPage(tabs, CommunityFragment.getInstance(), "社群");
        // Handles a push message that launched the activity; later ones arrive through
        // onNewIntent.
        openInfo(getIntent());
        checkUpdate();
        // Visitors never connect to the chat service; a signed-in user connects only when the
        // server returns a non-empty chat token.
        if (!BabyInPalmApplication.getToken().isEmpty()) {
            RongUtils.getInstance().getTokenOnServer(this, new GetTokenListener() {
                @Override
                public void showToken(String info) {
                    if (!TextUtils.isEmpty(info)) {
                        RongUtils.getInstance().connect(info, ActivityMain.this);
                    }
                }
            });
        }
    }

    /** Asks the app store for a newer version; the update dialog shows only when one is offered. */
    private void checkUpdate() {
        TMSelfUpdateManager manager = AppUpdateUtil.initManager(new ITMSelfUpdateListener() {
            @Override
            public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info) {
                // Returns unless the check succeeded and an update method other than "no update"
                // is offered.
                if (info.getStatus() != TMSelfUpdateUpdateInfo.STATUS_CHECKUPDATE_SUCCESS
                        || info.getUpdateMethod() == TMSelfUpdateUpdateInfo.UpdateMethod_NoUpdate) {
                    return;
                }
                final UpdateDialog dialog = new UpdateDialog(ActivityMain.this, R.style.DialogStyle, null);
                dialog.setUpdateListener(new UpdateListener() {
                    @Override
                    public void isYYBUpdate(View v, boolean isYYBUpdate) {
                        dialog.dismiss();
                        // The user's choice in the dialog decides which way startSelfUpdate
                        // installs the update.
                        TMSelfUpdateManager.getInstance().startSelfUpdate(isYYBUpdate);
                    }

                    @Override
                    public void CancelUpdate(boolean isYYBUpdate) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }, null);
        // Runs after the listener is set, so the answer always reaches the callback above.
        AppUpdateUtil.CheckSelfUpdate(manager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push message that arrives while this activity is reused comes here instead of
        // onCreate, so it opens its list the same way.
        openInfo(intent);
    }

    /** A push message's "info" Bundle names the list (its "type") that ActivityDataList shows. */
    private void openInfo(Intent intent) {
        Bundle info = intent.getBundleExtra("info");
        // Intents without the bundle or without a "type" key are ignored.
        if (info != null && info.containsKey("type")) {
            startActivity(new Intent(this, ActivityDataList.class).putExtra("info", info));
        }
    }

    /** ActivityDataList of a school's list; visitors get the message board only. */
    private void openList(int type) {
        // Type 4 is the one list a visitor may open. For example, a visitor tapping notices (0)
        // gets the toast, while the message board (4) opens.
        if (type != 4 && BabyInPalmApplication.getToken().isEmpty()) {
            ToastUtil.showToast(this, R.string.vistor_tp1, Toast.LENGTH_SHORT);
        } else {
            startActivity(new Intent(this, ActivityDataList.class).putExtra("type", type));
        }
    }

    /** A page of the user's school; visitors are told to log in first. */
    private void openSchoolPage(Class<?> page) {
        if (BabyInPalmApplication.getToken().isEmpty()) {
            ToastUtil.showToast(this, R.string.vistor_tp1, Toast.LENGTH_SHORT);
        } else {
            startActivity(new Intent(this, page));
        }
    }

    /** Adds a tab page; the fragments keep their own instance, so they are added by reference. */
    private void addPage(TabLayout tabs, Fragment page, String title) {
        // The page goes into the list before its tab is added. Adding the first tab selects it and
        // calls showPage(0) at once, which reads this list.
        pages.add(page);
        tabs.addTab(tabs.newTab().setText(title));
    }

    /** Shows one page and hides the one shown before, telling both whether they are seen. */
    private void showPage(int position) {
        // The tab position equals the page's index, because addPage fills the list and the tabs in
        // the same order.
        Fragment page = pages.get(position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Skipped on the first call, when nothing has been shown yet.
        if (shown != null) {
            transaction.hide(shown);
            shown.setUserVisibleHint(false);
        }
        // A page is added once and then only shown or hidden, so it keeps its views and state
        // between tab switches.
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(R.id.main_content, page);
        }
        // Commits at once rather than later, so the visibility hints below follow a finished
        // transaction.
        transaction.commitNow();
        page.setUserVisibleHint(true);
        shown = page;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a name or picture changed while another screen was on top shows
        // on return.
        showUser();
    }

    private void showUser() {
        if (BabyInPalmApplication.getToken().isEmpty()) {
            main_user_name.setText(R.string.visitor);
            main_user_image.setImageResource(R.mipmap.app_icon);
        } else {
            main_user_name.setText(LoginDao.user.getName());
            main_user_image.setTag(LoginDao.user.getUrl_scale());
            BabyInPalmApplication.getImageLoader().loadNetworkImage(main_user_image, LoginDao.user.getUrl_scale());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // For a visitor, taps on the name or picture do nothing, because there is no account to
        // change.
        if ((v == main_user_name || v == main_user_image) && BabyInPalmApplication.getToken().isEmpty()) {
            return;
        }
        switch (v.getId()) {
            // The school bus and child entries open without the visitor check used by most other
            // entries.
            case R.id.main_entry_school_bus:
                startActivity(new Intent(this, SchoolBusActivity.class));
                break;
            case R.id.main_entry_directseeding:
                openSchoolPage(DirectSeedingActivity.class);
                break;
            case R.id.main_entry_record:
                openSchoolPage(RecordSelectActivity.class);
                break;
            case R.id.main_entry_child:
                startActivity(new Intent(this, ChildInfoActivity.class));
                break;
            case R.id.main_entry_school_view:
                openSchoolPage(ActivitySchoolViewScan.class);
                break;
            case R.id.main_entry_forleave:
                openSchoolPage(ForLeaveActivity.class);
                break;
            case R.id.main_user_name:
                final EditText name = new EditText(this);
                name.setId(R.id.change_name_edit);
                name.setText(LoginDao.user.getName());
                new AlertDialog.Builder(this).setTitle(R.string.change_name).setView(name)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // The trimmed name is passed as a String, which makes
                                // ChangeUserAsync change the name rather than the picture.
                                new ChangeUserAsync(ActivityMain.this).execute(name.getText().toString().trim());
                            }
                        })
                        .show();
                break;
            case R.id.main_user_image:
                // The picked image comes back through onActivityResult with PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                break;
            case R.id.main_entry_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.main_entry_agreement:
                startActivity(new Intent(this, ActivityAgreement_about.class).putExtra("ag", 0));
                break;
            case R.id.main_entry_privacy:
                startActivity(new Intent(this, ActivityAgreement_about.class).putExtra("ag", 1));
                break;
            case R.id.main_entry_notice:
                openList(0);
                break;
            case R.id.main_entry_eat:
                openList(1);
                break;
            case R.id.main_entry_dynamic:
                openList(3);
                break;
            case R.id.main_entry_message_board:
                openList(4);
                break;
            case R.id.main_entry_class_record:
                openSchoolPage(ClassRecordMainActivity.class);
                break;
            case R.id.main_entry_baby_recipes:
                openSchoolPage(BabyRecipesActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a content Uri does nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // One fixed file in the cache, overwritten by each new pick before it is uploaded.
            File file = new File(getCacheDir(), "user_image");
            try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; each chunk of up
                // to 8192 bytes is written as read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A failed copy shows a data error and uploads nothing.
                ToastUtil.showToast(this, R.string.data_error, Toast.LENGTH_SHORT);
                return;
            }
            // Passing a File selects the picture branch of ChangeUserAsync.
            new ChangeUserAsync(this).execute(file);
        }
    }

    /** Changes the user's name (a String) or picture (a File), logging in again once when the session expired. */
    private static class ChangeUserAsync extends AsyncTask<Object, Integer, Integer> {
        private final WeakReference<ActivityMain> mac;

        ChangeUserAsync(ActivityMain activity) {
            mac = new WeakReference<>(activity);
        }

        /**
         * The value's type picks the DAO: a File changes the picture, anything else is cast to a
         * String name.
         */
        private static int change(Object value) throws JSONException, IOException {
            return value instanceof File ? ChangeUserImageDao.modify((File) value) : ChangeUserNameDao.modify((String) value);
        }

        @Override
        protected Integer doInBackground(Object... values) {
            try {
                int code = change(values[0]);
                // -1 is taken as an expired session. The stored phone and password log in again,
                // and the change is retried once. If that login fails, -1 stays and a server error
                // is shown.
                if (code == -1 && LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword()) == 0) {
                    code = change(values[0]);
                }
                if (code == 0) {
                    // The user is saved only after a change that succeeded.
                    LoginDao.saveUser();
                }
                return code;
            } catch (IOException e) {
                // Failures are returned as string resource ids so onPostExecute can show them as
                // is. For example, an IOException shows R.string.net_error.
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            ActivityMain activity = mac.get();
            if (activity == null) {
                return;
            }
            if (code == 0) {
                activity.showUser();
            } else {
                // Any code other than the two resource ids, such as -1, is shown as a server
                // error.
                ToastUtil.showToast(activity, code == R.string.net_error || code == R.string.data_error ? code : R.string.server_error, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, to pair with the registration in onCreate.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
