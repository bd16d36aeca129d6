/*
 * Shows the system notice list and opens a tapped notice in WebViewActivity. onCreate builds the
 * view and triggers a first refresh, and every later pull-to-refresh runs initData again. initData
 * posts to the notice endpoint on an io thread and parses and sorts the reply there. On the main
 * thread it then copies the result into the notices field that NoticeAdapter reads. The adapter is
 * created once and keeps a reference to that same list, so later loads clear and refill it and
 * only call notifyDataSetChanged.
 */
package com.sydefen.babyinpalm.main.fragment.notice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.activity.WebViewActivity;
import com.sydefen.babyinpalm.main.fragment.notice.adapter.NoticeAdapter;
import com.sydefen.babyinpalm.main.fragment.notice.entity.Notice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.leefeng.lfrecyclerview.LFRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNoticeActivity extends BaseActivity implements LFRecyclerView.LFRecyclerViewListener{


    private LFRecyclerView notice_lv;
    /**
     * Shared with noticeAdapter once the adapter exists. From then on it must be changed in place
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<Notice> notices;
    private NoticeAdapter noticeAdapter;
    private UsualHeaderLayout system_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initView();
        // Starts the first load at once instead of waiting for a pull gesture.
        onRefresh();
    }


    private void initData(){
        // A failed request is not sent down as an error. The emitter passes the fixed placeholder
        // message as an ordinary value, so map can tell it apart from a JSON body by comparing
        // strings.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String result;
                try {
                    StringBuffer sb = new StringBuffer();
                    sb.append("http://203.0.113.10/yunschool")
                            .append("/informaction/app/get");
                    result = OkHttp3Manager.getManager().postString(sb.toString(), null);
                } catch (Exception e1) {
                    result = "数据加载中请稍等";
                }
                e.onNext(result);
                e.onComplete();
            }
        })
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Object>() {
                    @Override
                    public Object apply(String json)  throws Exception{
                        String back = "数据加载中请稍等";
                        Log.d(TAG,json);
                        if (json.equals(back)){
                            back = "数据加载中请稍等";
                        }else{
                            try {
                                JSONObject resultObject = new JSONObject(json);
                                int code = resultObject.getInt("code");
                                back = "返回";
                                if (code == 0) {
                                    JSONArray dataArray = resultObject.getJSONArray("data");
                                    // Filled here, off the main thread; the page's own list (which
                                    // the adapter reads) takes it in accept, on the main thread.
                                    List<Notice> notices = new ArrayList<>();
                                    for(int i=0;i< dataArray.length();i++) {
                                        Notice notice = new Notice();
                                        JSONObject jsonObject = dataArray.getJSONObject(i);
                                        notice.setContext(jsonObject.getString("context"));
                                        notice.setDate(jsonObject.getString("date"));
                                        notice.setId(jsonObject.getString("id"));
                                        notice.setTip(jsonObject.getString("tip"));
                                        notice.setTitle(jsonObject.getString("title"));
                                        notice.setTitle_img(jsonObject.getString("title_img"));
                                        notice.setUrl(jsonObject.getString("url"));
                                        notices.add(notice);
                                    }
                                    // Sorting is skipped for zero or one notices. The comparator
                                    // compares date strings as text with the default locale's
                                    // Collator, arguments swapped, so the later string comes
                                    // first. That is newest-first only if the server's dates are
                                    // in a format that sorts as text.
                                    if(notices != null && notices.size()>1) {
                                        Collections.sort(notices, new Comparator<Notice>() {
                                            @Override
                                            public int compare(Notice o1, Notice o2) {
                                                Comparator cmp= Collator.getInstance(Locale.getDefault());
                                                return cmp.compare(o2.getDate(), o1.getDate());
                                            }
                                        });
                                    }
                                    return notices;
                                }
                            } catch (JSONException e) {
                                back = "数据加载中请稍等";
                            }
                        }
                        return back;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Any result that is not a List leaves notices untouched, so a failed
                        // refresh keeps the previous rows on screen.
                        if (o instanceof List) {
                            if(notices == null) {
                                notices = new ArrayList<>();
                            } else {
                                notices.clear();
                            }
                            notices.addAll((List<Notice>) o);
                        }
                        // notices is still null only when no load has succeeded since the activity
                        // was created. In that case the refresh is closed as failed and the
                        // network error toast is shown.
                        if (notices != null){
                            if (noticeAdapter == null) {
                                noticeAdapter = new NoticeAdapter(notices, SystemNoticeActivity.this, new NoticeAdapter.onNoticeListener() {
                                    @Override
                                    public void onClick(int position, View view) {
                                        Intent intent = new Intent(SystemNoticeActivity.this, WebViewActivity.class);
                                        intent.putExtra("title", "通知");
                                        // Reads the list at the moment of the click, using the
                                        // position the adapter captured when it bound the row.
                                        intent.putExtra("url", notices.get(position).getUrl());
                                        startActivity(intent);
                                    }
                                });
                                notice_lv.setAdapter(noticeAdapter);
                            }else {
                                noticeAdapter.notifyDataSetChanged();
                            }
                            // This branch is also taken when the latest fetch failed but an
                            // earlier list is still held.
                            notice_lv.stopRefresh(true);
                        }else{
                            notice_lv.stopRefresh(false);
                            ToastUtil.showToast(SystemNoticeActivity.this,R.string.net_error,Toast.LENGTH_SHORT);
                        }
                    }
                });
    }



    private void initView() {
        notice_lv = (LFRecyclerView)findViewById(R.id.notice_lv);
        notice_lv.setLoadMore(false);
        notice_lv.setRefresh(true);
        notice_lv.setAutoLoadMore(false);
        notice_lv.setLFRecyclerViewListener(this);
        notice_lv.setNoDateShow();
        system_header = (UsualHeaderLayout)findViewById(R.id.system_header);
        system_header.getEdit2View().setVisibility(View.GONE);
        system_header.setTitle("系统消息");
        system_header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Load-more is switched off in initView, so this callback has nothing to do.
     */
    @Override
    public void onLoadMore() {

    }
}
