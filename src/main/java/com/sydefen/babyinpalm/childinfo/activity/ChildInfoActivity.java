/*
 * Shows the logged-in parent's children in a list and, when one is tapped, opens
 * ActivityShowRecord for that child and closes this screen. onCreate turns away visitors and
 * non-parent roles with a message in the empty view; otherwise it sets up ChildAdapter and starts
 * ChildAsyncTask. The task fills the static GetChildDao.students in the background and logs in
 * again once if the session has lapsed. onPostExecute then refreshes the adapter, which reads that
 * same static list. The "type" extra is passed on unchanged to the record screen.
 */
package com.sydefen.babyinpalm.childinfo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.childinfo.dao.GetChildDao;
import com.sydefen.babyinpalm.childinfo.entity.Student;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.record.activity.ActivityShowRecord;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The parent's children; tapping one opens that child's sign records. ActivityShowRecord comes back
 * here with the record type.
 */
public class ChildInfoActivity extends BaseActivity {
    private int type = 0;
    private TextView emptyText;
    private ChildAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_info_activity);
        // Defaults to 0 when the caller gave no "type" extra.
        type = getIntent().getIntExtra("type", 0);
        UsualHeaderLayout headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
        headerLayout.setTitle(R.string.child_info);
        headerLayout.getEdit2View().setVisibility(View.GONE);
        headerLayout.getBackView().setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.child_empty);
        ListView listView = (ListView) findViewById(R.id.child_list);
        // The empty view shows loading, no_child or only_parent, depending on how far onCreate and
        // the task got.
        listView.setEmptyView(emptyText);
        // A visitor has an empty token. No adapter, click listener or request is set up on this
        // path, so the list stays empty and only the only_parent text shows.
        if (BabyInPalmApplication.getToken().isEmpty() || !"家长".equals(LoginDao.user.getRole())) {
            emptyText.setText(R.string.only_parent);
            return;
        }
        adapter = new ChildAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the static list directly; ChildAdapter draws rows from that
                // same list, so each row matches its Student.
                Student student = GetChildDao.students.get(position);
                Intent intent = new Intent(ChildInfoActivity.this, ActivityShowRecord.class);
                intent.putExtra("type", type);
                intent.putExtra("person_id", student.getId());
                intent.putExtra("person_name", student.getName());
                intent.putExtra("organization_id", student.getGrade_id());
                intent.putExtra("classname", student.getGrade_name());
                startActivity(intent);
                // ActivityShowRecord starts this screen again on back.
                finish();
            }
        });
        // Stays on screen as the empty text until onPostExecute replaces it.
        emptyText.setText(R.string.loading);
        // Runs on a fresh cached pool instead of AsyncTask's default serial executor.
        new ChildAsyncTask(this).executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_u:
                finish();
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so a closed activity can be collected while the
     * request runs; onPostExecute then drops the result.
     */
    private static class ChildAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private WeakReference<ChildInfoActivity> weakReference;

        ChildAsyncTask(ChildInfoActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The result is 0 on success and otherwise a string resource id. For example,
                // getChild -1, login 0, getChild 0 gives 0 and no toast. getChild -1 then login -1
                // gives login_error, and any other login code falls through to server_error.
                int code = GetChildDao.getChild();
                if (code == -1) {
                    // 登录失效，重新登录后再取一次
                    code = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                    if (code == 0) {
                        code = GetChildDao.getChild();
                        if (code == -1) {
                            return R.string.account_exception;
                        }
                    } else if (code == -1) {
                        return R.string.login_error;
                    }
                }
                // Any code other than 0 or -1 from the server, including one from the retry, ends
                // as server_error.
                return code == 0 ? 0 : R.string.server_error;
            } catch (IOException e) {
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            ChildInfoActivity activity = weakReference.get();
            // Also skips an activity that is finishing, such as one closed by a tap or the back
            // button.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Set whatever the result; it only shows when the list is empty.
            activity.emptyText.setText(R.string.no_child);
            // Called on failure too. The static list is only replaced on success, so a failed load
            // keeps showing the previous children.
            activity.adapter.notifyDataSetChanged();
            if (result != 0) {
                ToastUtil.showToast(activity, result, Toast.LENGTH_SHORT);
            }
        }
    }

    private class ChildAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return GetChildDao.students.size();
        }

        @Override
        public Object getItem(int position) {
            return GetChildDao.students.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, and a new one is inflated only when none is handed in. It is
                // attached to nothing, and the ListView adds it.
                convertView = getLayoutInflater().inflate(R.layout.child_info_item, parent, false);
            }
            Student student = GetChildDao.students.get(position);
            ((TextView) convertView.findViewById(R.id.child_name)).setText(student.getName());
            ((TextView) convertView.findViewById(R.id.child_class)).setText(student.getGrade_name());
            return convertView;
        }
    }
}
