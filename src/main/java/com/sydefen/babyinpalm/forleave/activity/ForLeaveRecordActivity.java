/*
 * Shows the current user's leave records in a pull-to-refresh list and lets a record be marked as
 * reviewed. Each refresh waits two seconds, then GetForLeaveAsync calls ForLeaveDao.get, which
 * fills the static ForLeaveDao.forLeaveRecords list the adapter displays. The task maps the
 * outcome to a status code: 0 loaded, 1 from the DAO, 2 network error, 3 JSON error, anything else
 * a server error. Tapping a record's action runs UpDateAsync with the record id; a result of 0
 * marks that view and starts another refresh.
 */
package com.sydefen.babyinpalm.forleave.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.forleave.adapter.ForleaveRecordAdapter;
import com.sydefen.babyinpalm.forleave.dao.ForLeaveDao;
import com.sydefen.babyinpalm.forleave.entity.ForLeaveRecord;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class ForLeaveRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private UsualHeaderLayout forleaverecord_header;
    private RecyclerView forleaverecord_hasvalue;
    private TextView empty_view;
    private SwipeRefreshLayout forleave_refresh;
    /**
     * The handler is created with the activity on the main thread, so the delayed runnables also
     * run there. AsyncTask.execute requires this.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forleaverecord);
        initView();
        initSetting();
        initdata();
    }

    private void initdata() {
        // The spinner is turned on before the first load so the user sees progress during the
        // two-second delay.
        forleave_refresh.setRefreshing(true);
        onRefresh();
    }

    private void initSetting() {
        forleaverecord_header.getEdit2View().setVisibility(View.GONE);
        forleaverecord_header.setTitle("请假记录");
        forleaverecord_header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void initView() {
        forleaverecord_header = (UsualHeaderLayout) findViewById(R.id.forleaverecord_header);
        forleaverecord_hasvalue = (RecyclerView) findViewById(R.id.forleaverecord_hasvalue);
        empty_view = (TextView) findViewById(R.id.empty_view);
        forleave_refresh = (SwipeRefreshLayout) findViewById(R.id.forleave_refresh);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        forleaverecord_hasvalue.setLayoutManager(layoutManager);
        forleave_refresh.setRefreshing(true);
        forleave_refresh.setOnRefreshListener(this);
        forleave_refresh.setColorSchemeResources(R.color.colorAccent, R.color.blue, R.color.green_text);
    }


    @Override
    public void onRefresh() {
        // Every refresh, including the first load and the one after a successful update, waits
        // 2000 ms before starting the load task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each load runs on its own new cached thread pool rather than AsyncTask's default
                // serial executor, so it does not wait behind other tasks.
                new GetForLeaveAsync(ForLeaveRecordActivity.this).executeOnExecutor(Executors.newCachedThreadPool());
            }
        }, 2000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity receives a new intent, the list is reloaded the same way as a
        // pull-to-refresh.
        super.onNewIntent(intent);
        forleave_refresh.setRefreshing(true);
        onRefresh();
    }

    /**
     * Sends the review update for one record. It keeps a strong reference to the tapped view and a
     * weak one to the activity. Codes follow the load task: 2 on IOException, 3 on JSONException,
     * otherwise whatever ForLeaveDao.update returns.
     */
    private static class UpDateAsync extends AsyncTask<String, Integer, Integer> {
        private View v;
        private WeakReference<ForLeaveRecordActivity> fra;


        public UpDateAsync(View v, ForLeaveRecordActivity forLeaveRecordActivity) {
            this.v = v;
            fra = new WeakReference<>(forLeaveRecordActivity);
        }

        @Override
        protected Integer doInBackground(String... id) {
            Integer result = 1;
            try {
                result = ForLeaveDao.update(id[0]);
            } catch (IOException e) {
                e.printStackTrace();
                result = 2;
            } catch (JSONException e) {
                e.printStackTrace();
                result = 3;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The tapped view stops taking clicks while the request runs, so repeated taps do not
            // send the same update twice.
            v.setClickable(false);
            fra.get().forleave_refresh.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            v.setClickable(true);
            fra.get().forleave_refresh.setRefreshing(false);
            // Only 0 changes anything. The view is disabled and given the reviewed label, which
            // requires the clicked view to be a TextView, and then the list is reloaded. Any other
            // code just re-enables the view.
            switch (result) {
                case 0:
                    v.setEnabled(false);
                    ((TextView) v).setText("已审核");
                    fra.get().forleave_refresh.setRefreshing(true);
                    fra.get().onRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    private class GetForLeaveAsync extends AsyncTask<String, Integer, Integer> {
        private WeakReference<ForLeaveRecordActivity> fra;

        GetForLeaveAsync(ForLeaveRecordActivity activity) {
            fra = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // result starts at 1, but every path overwrites it: with the DAO's value, or with 2 or
            // 3 from the catch blocks.
            Integer result = 1;
            try {
                result = ForLeaveDao.get();
                // An expired session: log in again once and ask again
                if (result == -1 && LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword()) == 0) {
                    // If the re-login does not return 0, the -1 is kept and falls to the default
                    // branch, which shows the server error text.
                    result = ForLeaveDao.get();
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = 2;
            } catch (JSONException e) {
                e.printStackTrace();
                result = 3;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While a load runs, the old list is hidden and the empty view shown. After a success,
            // case 0 swaps them back.
            fra.get().empty_view.setVisibility(View.VISIBLE);
            fra.get().forleaverecord_hasvalue.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            fra.get().forleave_refresh.setRefreshing(false);
            switch (result) {
                case 0:
                    // Each successful load creates a new adapter over the static record list that
                    // ForLeaveDao.get has just filled.
                    fra.get().forleaverecord_hasvalue.setAdapter(new ForleaveRecordAdapter(fra.get(), ForLeaveDao.forLeaveRecords, new ForleaveRecordAdapter.ForleaveRecordListener() {
                        @Override
                        public void setImageDataToActivityImageList(List<ImageListData> datas, int position, View v) {
                            Intent intent = new Intent(fra.get(), ActivityImageList.class);
                            Bundle bundle = new Bundle();
                            // The image viewer gets the record's images, the tapped position and a
                            // delete flag set to false.
                            bundle.putSerializable("imageList", (Serializable) datas);
                            bundle.putBoolean("delete", false);
                            bundle.putInt("position", position);
                            intent.putExtras(bundle);
                            fra.get().startActivity(intent);
                        }

                        @Override
                        public void setOnClick(View v, int position, ForLeaveRecord item) {
                            // The record id is passed as the first task parameter, which is the
                            // value doInBackground hands to ForLeaveDao.update.
                            new UpDateAsync(v, ForLeaveRecordActivity.this).executeOnExecutor(Executors.newCachedThreadPool(), item.getId());
                        }
                    }));
                    fra.get().empty_view.setVisibility(View.GONE);
                    fra.get().forleaverecord_hasvalue.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Code 1 comes from ForLeaveDao.get, and the screen shows the no_forleave
                    // message for it. Codes 2 and 3 come from the network and JSON exceptions
                    // caught above.
                    fra.get().empty_view.setText(R.string.no_forleave);
                    break;
                case 2:
                    fra.get().empty_view.setText("网络数据加载中请稍等");
                    break;
                case 3:
                    fra.get().empty_view.setText("数据加载中请稍等");
                    break;
                default:
                    fra.get().empty_view.setText(R.string.server_error);
                    break;
            }
        }
    }
}
