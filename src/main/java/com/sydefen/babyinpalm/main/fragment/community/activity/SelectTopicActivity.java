/*
 * Lets the user pick one of the interest circles they have joined as a topic and hands the choice
 * back to the caller. On start, a background task calls CircleDao.SubCircle and turns the outcome
 * into a status code. While the task runs, a placeholder text replaces the list, and for failures
 * the text changes to explain what went wrong. On success, the list shows CircleDao.bookcircles,
 * and tapping an entry returns its id and name with result code 0, then finishes.
 */
package com.sydefen.babyinpalm.main.fragment.community.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.main.fragment.community.adapter.CircleAdapter;
import com.sydefen.babyinpalm.main.fragment.community.dao.CircleDao;
import com.sydefen.babyinpalm.main.fragment.community.entity.Circle;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class SelectTopicActivity extends BaseActivity {
    private UsualHeaderLayout select_topic_header;
    private RecyclerView select_topic_rv;
    private TextView empty_view;

    private CircleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecttopic);
        initView();
        initData();
    }

    private void initData() {
        // Each call makes a new cached thread pool for the task instead of using AsyncTask's
        // default executor.
        new getTopicInfo(this).executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void initView() {
        select_topic_header = (UsualHeaderLayout) findViewById(R.id.select_topic_header);
        select_topic_rv = (RecyclerView) findViewById(R.id.select_topic_rv);
        empty_view = (TextView) findViewById(R.id.empty_view);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        select_topic_rv.setLayoutManager(llm);
        select_topic_header.setTitle("选择话题");
        select_topic_header.getEdit2View().setVisibility(View.GONE);
        select_topic_header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // This text stays visible until the task either shows the list or replaces the text with a
        // status message.
        empty_view.setText("获取数据中");
    }


    /**
     * The task is a static class holding the screen only through a weak reference, so a running
     * load does not keep a closed screen in memory. The codes it returns are 0 for loaded and 1
     * for no circles joined (both from SubCircle), 2 for a network read error and 3 for a JSON
     * parse error.
     */
    private static class getTopicInfo extends AsyncTask<String, Integer, Integer> {
        private WeakReference<SelectTopicActivity> mac;

        private getTopicInfo(SelectTopicActivity activity) {
            super();
            mac = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread during executeOnExecutor, while onCreate is still
            // running, so the reference is still set here.
            mac.get().empty_view.setVisibility(View.VISIBLE);
            mac.get().select_topic_rv.setVisibility(View.GONE);

        }

        @Override
        protected Integer doInBackground(String... params) {
            int status;
            try {
                status = CircleDao.SubCircle();
            } catch (IOException e) {
                status = 2;
            } catch (JSONException e) {
                status = 3;
            }
            return status;
        }


        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The screen may be gone (and collected) before the load ends: nothing to show then.
            if (mac.get() == null) {
                return;
            }

            // Any code other than 0 to 3 matches no case and leaves the placeholder text as it
            // was.
            switch (integer) {
                case 0:
                    mac.get().empty_view.setVisibility(View.GONE);
                    mac.get().select_topic_rv.setVisibility(View.VISIBLE);
                    // The adapter is created only on the first successful load, and later loads
                    // just refresh it. The adapter is built on CircleDao.bookcircles, the same
                    // static list lookClick reads by position.
                    if(mac.get().adapter==null){
                        mac.get().adapter = new CircleAdapter(mac.get(), CircleDao.bookcircles, null, new CircleAdapter.CirclerOnClickListener() {
                            @Override
                            public void JoinClick(int position) {

                            }

                            @Override
                            public void LongClick(int position) {
                            }

                            @Override
                            public void lookClick(int position) {
                                Circle c=CircleDao.bookcircles.get(position);
                                Intent i=new Intent();
                                i.putExtra("id",c.getId());
                                i.putExtra("name",c.getName());
                                // The caller receives result code 0 with the extras "id" and
                                // "name" of the chosen circle.
                                mac.get().setResult(0, i);
                                mac.get().finish();
                            }

                        });
                        mac.get().select_topic_rv.setAdapter(mac.get().adapter);
                    }else{
                        mac.get().adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // Only the text changes: the empty view stays visible and the list stays
                    // hidden, as onPreExecute left them.
                    mac.get().empty_view.setText("没有加入任何兴趣圈");

                    break;
                case 2:
                    mac.get().empty_view.setText(R.string.net_error);
                    break;
                case 3:
                    mac.get().empty_view.setText(R.string.data_error);
                    break;
            }
        }
    }

}
