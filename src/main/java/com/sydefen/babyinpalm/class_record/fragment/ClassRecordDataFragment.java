/*
 * Shows a time-ordered list of one kind of class record, chosen by a static type code, fetched
 * from a server endpoint and cached locally. onCreateView builds the view once, picks the endpoint
 * for the type, seeds the list from GetCommonDataUtil's cache and starts a refresh. Refresh and
 * load-more requests from RhyLayout go through the handler to AsyncTasks, which call
 * GetCommonDataDao on a pool thread and retry once after LoginDao.login when the dao returns -1.
 * Each task returns SUCCESS or a string resource id for a toast, and onPostExecute copies the
 * shared static GetCommonDataDao.dataList into mList, which BaseItemAdapter displays. Refresh
 * anchors on the first item's time, load-more on the last item's.
 */
package com.sydefen.babyinpalm.class_record.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityAddData;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.actitity.DetailActivity;
import com.sydefen.babyinpalm.common.component.adapter.BaseItemAdapter;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.component.ideaView.WarningDialog;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.listener.DialogListener;
import com.sydefen.babyinpalm.common.listener.TransImageDataListener;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Receives pull-to-refresh, load-more and touch callbacks from RhyLayout through RhyListener and
 * button clicks through OnClickListener.
 */
public class ClassRecordDataFragment extends Fragment implements View.OnClickListener,RhyLayout.RhyListener{
    /**
     * The one shared instance handed out by getInstance; it survives view destruction because only
     * the view fields are reset.
     */
    private static ClassRecordDataFragment classRecordDataFragment = null;
    public RhyLayout mRecyclerView = null;
    /**
     * Request code used when opening ActivityAddData.
     */
    private static int ADD = 7;
    /**
     * Static, so every instance and the static nested tasks read the same value, and the latest
     * getInstance call wins. It stays -1 until getInstance sets it, and getUrl assigns no url for
     * values outside 0 to 5.
     */
    private static int type = -1;
    /**
     * Marks a successful task result; every other result is a non-zero string resource id passed
     * straight to ToastUtil.
     */
    private static int SUCCESS = 0;
    private BaseItemAdapter mAdapter = null;
    public List<CommonBaseData> mList;
    private String url;
    private WaitingDialog dialog = null;
    private WarningDialog warningDialog = null;
    /**
     * Slides numText in and back out when a refresh finds a full page of newer items.
     */
    private ObjectAnimator numanimator;


    private TextView numText = null;
    /**
     * Runs on the main thread, so list and view updates triggered by RhyLayout happen there.
     * Message 1 refreshes, 2 loads more, 4 marks the list as ended, and 5 shows the refresh
     * indicator before refreshing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    refreshData();
                    break;
                case 2:
                    ShowMoreData();
                    break;
                case 4:
                    mRecyclerView.setLoadMore(false);
                    mRecyclerView.noMore("--没有更多了--");
                    break;
                case 5:
                    mRecyclerView.setRefresh(true);
                    refreshData();
                    break;
            }
        }
    };

    /**
     * Time of the newest shown item, sent to the server as the refresh anchor; 0 when the list is
     * empty.
     */
    private long savetime = 0;
    private LocalDataUpdateAsync localDataUpdateAsync = null;
    private boolean mfirst = true;
    private RefreshDataAsync refreshDataAsync = null;
    private ShowMoreDataAsync showMoreDataAsync = null;
    private DeleteItemAsync deleteItemAsync = null;
    /**
     * 获取本类单例
     */
    public static ClassRecordDataFragment getInstance(int newType){
        if(classRecordDataFragment == null){
            classRecordDataFragment = new ClassRecordDataFragment();
        }
        type = newType;
        return classRecordDataFragment ;
    }


    @Override
    public void onClick(View v) {
        // Only edit_2_u is handled; it opens the add screen with the current type under request
        // code ADD.
        switch (v.getId()){
            case R.id.edit_2_u:
                Intent intent = new Intent(getContext(),ActivityAddData.class);
                intent.putExtra("type",type);
                startActivityForResult(intent,ADD);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Posts message 1 rather than refreshing directly, so the work starts from the handler on
        // the main thread.
        handler.sendEmptyMessage(1);

    }

    @Override
    public void onLoadMore() {
        // The 500 ms delay lets the load-more indicator show before the request starts.
        handler.sendEmptyMessageDelayed(2, 500);
    }

    @Override
    public boolean TouchEven(MotionEvent ev) {
        // Always returns false, so RhyLayout never treats a touch as consumed here.
        return false;
    }


    private void initAnimtor() {
        // Four y keyframes spread evenly over 3000 ms: the banner drops from -100 to 0 in about
        // 1000 ms, holds for about 1000 ms, then rises back to -100.
        numanimator = ObjectAnimator.ofFloat(numText, "y", -100, 0, 0, -100);
        numanimator.setDuration(3000);
        numanimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The banner is only visible while the animation runs; the end callback hides it
                // again.
                numText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                numText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
}


    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached across onCreateView calls and rebuilt only after onDestroyView nulls
        // it. The order matters: initData starts a refresh that needs url from getUrl and
        // mRecyclerView from initView. initAnimtor can run last because numanimator is only used
        // in onPostExecute, which runs after this method returns.
        if(view==null){
            view = View.inflate(getContext(), R.layout.fragment_data_classrecord, null);
            getUrl(type);
            initView();
            initData();
            initAnimtor();
        }
        return view;
    }

    private void refreshData() {
        // The newest item is first in the list, so its time tells the server where new data
        // begins. For example, a top item with time 1500 sends 1500; an empty list sends 0.
        if (mList.size() > 0) {
            savetime = mList.get(0).getTime();
        } else {
            savetime = 0;
        }
        // Dropping the old reference does not cancel a task that is still running; both may finish
        // and update the list.
        if (refreshDataAsync != null) {
            refreshDataAsync = null;
        }
        refreshDataAsync = new RefreshDataAsync(this);
        // The order of the parameters, url then savetime, must match the String and long casts in
        // RefreshDataAsync.doInBackground.
        refreshDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, savetime);
    }

    private void ShowMoreData() {
        // A NullPointerException, for example from a null mList after onDestroyView, is treated as
        // having no more data, and load-more is switched off.
        try {
            if (showMoreDataAsync != null) {
                showMoreDataAsync = null;
            }
            showMoreDataAsync = new ShowMoreDataAsync(this);
            // Older data is anchored on the last, oldest item's time.
            showMoreDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, mList.get(mList.size() - 1).getTime());
        } catch (NullPointerException E) {
            mRecyclerView.noMore("--没有更多了--");
            mRecyclerView.setLoadMore(false);
        }
    }

    /**
     * Maps the type code to an endpoint path on one base address. Types 2 and 5 share the
     * class-list path, and any other value leaves url unchanged.
     */
    private void getUrl(int type) {
        switch (type) {
            case 0:
                StringBuffer noticeUrl = new StringBuffer();
                noticeUrl.append("http://203.0.113.10/yunschool").append("/app/notice/get");
                this.url = noticeUrl.toString();
                break;
            case 1:
                StringBuffer eatUrl = new StringBuffer();
                eatUrl.append("http://203.0.113.10/yunschool").append("/app/eat/get");
                this.url = eatUrl.toString();
                break;
            case 2:
            case 5:
                StringBuffer classListUrl = new StringBuffer();
                classListUrl.append("http://203.0.113.10/yunschool").append("/app/classlist/get");
                this.url = classListUrl.toString();
                break;
            case 3:
                StringBuffer dynamicUrl = new StringBuffer();
                dynamicUrl.append("http://203.0.113.10/yunschool").append("/app/dynamic/get");
                this.url = dynamicUrl.toString();
                break;
            case 4:
                StringBuffer messageBoardUrl = new StringBuffer();
                messageBoardUrl.append("http://203.0.113.10/yunschool").append("/app/message_board/get");
                this.url = messageBoardUrl.toString();
                break;
        }
    }

    private void initView() {
        // A placeholder list; initData replaces it with the cached list right away.
        mList = new ArrayList<>();
        numText = (TextView) view.findViewById(R.id.numText);
        mRecyclerView = (RhyLayout) view.findViewById(R.id.recyclerView);
        mRecyclerView.setRhyListener(this);
    }
    private void initData() {
        // Starts from the locally cached items for this type, so the list shows content before the
        // network refresh returns.
        mList = GetCommonDataUtil.getOldData(type);
        // The adapter calls back to open the image viewer, to delete an item, and to open an
        // item's detail screen.
        mAdapter = new BaseItemAdapter(getContext(),mList, type, new TransImageDataListener() {
            @Override
            public void setImageDataToActivityImageList(List<ImageListData> data,int position,View v) {
                Intent intent = new Intent(getContext(), ActivityImageList.class);
                Bundle bundle = new Bundle();
                // Passes the images, the tapped index and a false delete flag to
                // ActivityImageList.
                bundle.putSerializable("imageList", (Serializable) data);
                bundle.putBoolean("delete",false);
                bundle.putInt("position",position);
                intent.putExtras(bundle);

                startActivity(intent);

            }

            @Override
            public void deleteItem(int position) {
                // The warning dialog is built once and reused. Its listener reads
                // warningDialog.position when the user confirms, so setting position before each
                // show makes the confirmation act on the row that was tapped last.
                if (warningDialog == null) {
                    warningDialog = new WarningDialog(getContext(), R.style.DialogStyle, new DialogListener() {
                        @Override
                        public void getResultBoolean(boolean isPositive) {
                            if (isPositive) {
                                warningDialog.dismiss();
                                // Cancels any earlier delete so that only one removal from mList
                                // is in progress.
                                if (deleteItemAsync != null) {
                                    deleteItemAsync.cancel(true);
                                    deleteItemAsync = null;
                                }
                                if (dialog == null) {
                                    dialog = new WaitingDialog(getContext(), R.style.DialogStyle);
                                }
                                dialog.setText(R.string.waiting);
                                dialog.show();
                                dialog.startAnimate();
                                // The task gets the row position, and the server gets the id at
                                // that same position; both are read before the task can change
                                // mList.
                                deleteItemAsync = new DeleteItemAsync(ClassRecordDataFragment.this,warningDialog.position);
                                deleteItemAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, mList.get(warningDialog.position).getId());
                            } else {
                                warningDialog.dismiss();
                            }
                        }
                    });
                }
                warningDialog.position = position;
                warningDialog.setWarnText(R.string.delete_or_no);
                warningDialog.show();
            }

            @Override
            public void StartItem(CommonBaseData data, int position) {

                // The detail screen returns the edited item under request code 100, and
                // onActivityResult puts it back at the same position.
                Intent intent = new Intent(getContext(),DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userinfo", data);
                bundle.putInt("item", position);
                bundle.putInt("type", type);
                intent.putExtra("mybundle",bundle);
                startActivityForResult(intent, 100);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Turns on the refresh indicator and fires the listener's refresh, which posts message 1
        // and loads fresh data for this type.
        mRecyclerView.setRefresh(true);
        mRecyclerView.onRefresh();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the
        // cancelled tasks do not touch the fields cleared below.
        if (showMoreDataAsync != null && !showMoreDataAsync.isCancelled()) {
            showMoreDataAsync.cancel(true);
        }
        if (refreshDataAsync != null && !refreshDataAsync.isCancelled()) {
            refreshDataAsync.cancel(true);
        }
        if (localDataUpdateAsync != null && !localDataUpdateAsync.isCancelled()) {
            localDataUpdateAsync.cancel(true);
        }
        if (deleteItemAsync != null && !deleteItemAsync.isCancelled()) {
            deleteItemAsync.cancel(true);
        }
        // The dialogs are only released while showing; a hidden dialog keeps its reference and is
        // reused when the view is rebuilt.
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
            warningDialog = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.stopAnimate();
            dialog = null;
        }
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
        // dataList is static and shared, so it is cleared here so that a later view does not see
        // this view's last batch.
        if (GetCommonDataDao.dataList != null) {
            GetCommonDataDao.dataList.clear();
        }
        // Makes the next onCreateView inflate and initialise everything again.
        view = null;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only detail results (request 100) that carry data are handled. The item at index
        // "itemid" is replaced, the cache for this type is rewritten, and the adapter is
        // refreshed.
        if (data != null && requestCode == 100) {
            Bundle bundle = data.getExtras();
            CommonBaseData item = (CommonBaseData) bundle.getSerializable("item");
            int position = bundle.getInt("itemid");
            mList.remove(position);
            mList.add(position, item);
            GetCommonDataUtil.saveCache(mList, type);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Loads the stored list through getOldData2, retrying with getOldData after a re-login, and
     * then replaces mList wholesale with whatever dataList holds.
     */
    private static class LocalDataUpdateAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<ClassRecordDataFragment> weakReference;
        private boolean init;
        private long time;

        LocalDataUpdateAsync(ClassRecordDataFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            String url = (String) params[0];
            time = (long) params[1];
            int code = 0;
            try {
                // Dao codes: -3 time not set, -2 server error, -1 login needed, 0 success; any
                // other code falls through to SUCCESS.
                code = GetCommonDataDao.getOldData2(url, time,type);
                switch (code) {
                    case -3:
                        return R.string.time_no_set;
                    case -2:
                        return R.string.server_error;
                    case -1:
                        // After login returns 0 the fetch is repeated once; a second -1 means the
                        // account itself is rejected rather than the session.
                        switch (LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword())) {
                            case -1:
                                return R.string.login_error;
                            case 0:
                                code = GetCommonDataDao.getOldData(url, time,type);
                                switch (code) {
                                    case -2:
                                        return R.string.server_error;
                                    case -1:
                                        return R.string.account_exception;
                                    case 0:
                                        return SUCCESS;
                                    default:
                                        return R.string.login_error;
                                }
                            default:
                                return R.string.server_error;
                        }
                    case 0:
                        return SUCCESS;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;
            }
            // Reached only for dao codes outside -3 to 0, which are counted as success.
            return SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Does nothing once the fragment has been collected.
            if (weakReference.get() != null) {
                if (integer != SUCCESS) {
                    ToastUtil.showToast(weakReference.get().getContext(), integer, Toast.LENGTH_SHORT);
                }
                if (weakReference.get().mList != null) {
                    weakReference.get().mList.clear();
                } else {
                    weakReference.get().mList = new ArrayList<>();
                }
                // The copy happens even after a failed fetch, so the list then shows whatever
                // dataList already held.
                weakReference.get().mList.addAll(0, GetCommonDataDao.dataList);
                if (weakReference.get().mList.size() == 0) {
                    weakReference.get().mRecyclerView.setEmptyView("没有可显示的内容");
                } else {
                    weakReference.get().mRecyclerView.setEmptyView("");
                }
                weakReference.get().mAdapter.notifyDataSetChanged();

                weakReference.get().mRecyclerView.setRefresh(false);
            }
        }
    }
    /**
     * Deletes one item on the server, then removes it from mList on the background thread and
     * rewrites the cache with the remaining list. The UI is only notified in onPostExecute.
     */
    public static class DeleteItemAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<ClassRecordDataFragment> weakReference;
        private int position;
        public DeleteItemAsync(ClassRecordDataFragment fragment,int position) {
            weakReference = new WeakReference<>(fragment);
            this.position = position;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            String url = (String) params[0];
            String id = (String) params[1];
            try {
                // Uses the same code scheme as the fetch tasks: -2 server error, -1 login needed,
                // 0 deleted; after a re-login the delete is tried once more.
                switch (GetCommonDataDao.deleteData(url, id,type)) {
                    case -2:
                        return R.string.server_error;
                    case -1:
                        switch (LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword())) {
                            case -1:
                                return R.string.login_error;
                            case 0:
                                switch (GetCommonDataDao.deleteData(url, id,type)) {
                                    case -2:
                                        return R.string.server_error;
                                    case -1:
                                        return R.string.account_exception;
                                    case 0:
                                        // position was captured when the task was created, so it
                                        // is the row that was confirmed in the warning dialog.
                                        weakReference.get().mList.remove(position);
                                        GetCommonDataUtil.deletedata(weakReference.get().mList,type);
                                        return SUCCESS;
                                    default:
                                        return R.string.login_error;
                                }
                            default:
                                return R.string.server_error;
                        }
                    case 0:
                        weakReference.get().mList.remove(position);
                        GetCommonDataUtil.deletedata(weakReference.get().mList,type);
                        return SUCCESS;
                }
            } catch (IOException e) {
                return R.string.net_error;

            }catch (JSONException e1){
                return R.string.data_error;
            }
            return SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // A failure only shows a toast; mList was not changed, so the list needs no refresh.
            if (integer != SUCCESS) {
                ToastUtil.showToast(weakReference.get().getContext(), integer, Toast.LENGTH_SHORT);
            } else {
                weakReference.get().mAdapter.notifyDataSetChanged();
                if (weakReference.get().mList.size() == 0) {
                    weakReference.get().mRecyclerView.setEmptyView("没有可显示的内容");
                } else {
                    weakReference.get().mRecyclerView.setEmptyView("");
                }
            }
            // The waiting dialog is closed whatever the result, and the reference is dropped so
            // this task holds nothing further.
            weakReference.get().dialog.dismiss();
            weakReference.get().dialog.stopAnimate();
            weakReference.clear();
            weakReference = null;

        }
    }
    /**
     * Fetches the page older than the last shown item and appends it to mList, retrying once after
     * a re-login like the other tasks.
     */
    public static class ShowMoreDataAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<ClassRecordDataFragment> weakReference;
        private long time;

        public ShowMoreDataAsync(ClassRecordDataFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            String url = (String) params[0];
            time = (long) params[1];
            int code;
            try {
                code = GetCommonDataDao.getOldData(url, time,type);
                switch (code) {
                    case -3:
                        return R.string.time_no_set;
                    case -2:
                        return R.string.server_error;
                    case -1:
                        switch (LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword())) {
                            case -1:
                                return R.string.login_error;
                            case 0:
                                code = GetCommonDataDao.getOldData(url, time,type);
                                switch (code) {
                                    case -2:
                                        return R.string.server_error;
                                    case -1:
                                        return R.string.account_exception;
                                    case 0:
                                        return SUCCESS;
                                    default:
                                        return R.string.login_error;
                                }
                            default:
                                return R.string.server_error;
                        }
                    case 0:
                        return SUCCESS;
                }
            } catch (IOException e) {
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;
            }
            return SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (integer != SUCCESS) {
                ToastUtil.showToast(weakReference.get().getContext(), integer, Toast.LENGTH_SHORT);
            }
            // A batch of fewer than 10 means the end of the data. For example, 7 items are
            // appended and load-more is switched off, while 10 items are appended and load-more
            // stays on. On an error the test uses whatever dataList holds.
            if (GetCommonDataDao.dataList.size() < 10) {
                if(weakReference.get()!=null){
                    weakReference.get().mRecyclerView.setLoadMore(false);
                    weakReference.get().mRecyclerView.noMore("--没有更多了--");
                    weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                }
            } else {
                if(weakReference.get()!=null){
                    weakReference.get().mRecyclerView.setLoadMore(true);
                    weakReference.get().mRecyclerView.hasMore();
                    weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Fetches items newer than the anchor time and decides from the batch size whether the list is
     * full or complete.
     */
    private static class RefreshDataAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<ClassRecordDataFragment> weakReference;
        RefreshDataAsync(ClassRecordDataFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            String url = (String) params[0];
            long time = (long) params[1];
            int code = 0;
            try {
                // Same code scheme as the other fetches: -3 time not set, -2 server error, -1
                // login needed, 0 success.
                code = GetCommonDataDao.getNewData(url, time,type);
                switch (code) {
                    case -3:
                        return R.string.time_no_set;
                    case -2:
                        return R.string.server_error;
                    case -1:
                        switch (LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword())) {
                            case -1:
                                return R.string.login_error;
                            case 0:
                                switch (GetCommonDataDao.getNewData(url, time,type)) {
                                    case -2:
                                        return R.string.server_error;
                                    case -1:
                                        return R.string.account_exception;
                                    case 0:
                                        return SUCCESS;
                                    default:
                                        return R.string.login_error;
                                }
                            default:
                                return R.string.server_error;
                        }
                    case 0:
                        return SUCCESS;
                }
            } catch (IOException e) {
                return R.string.net_error;
            } catch (JSONException e) {
                e.printStackTrace();
                return R.string.data_error;
            }
            return SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer != SUCCESS) {
                ToastUtil.showToast(weakReference.get().getContext(), integer, Toast.LENGTH_SHORT);
            }
            // Exactly 10 items is treated as a full page with more behind it. The list is
            // replaced, the banner reports newerNum, and load-more is enabled.
            if (GetCommonDataDao.dataList.size() == 10) {

                if(weakReference.get()!=null){
                    // newerNum comes from the dao's static state set by the same getNewData call,
                    // so the banner reports the count from this fetch.
                    weakReference.get().numText.setText("发现有 " + GetCommonDataDao.newerNum + " 条动态");
                    weakReference.get().numanimator.start();
                    weakReference.get().mList.clear();
                    weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                    // Clears the list background once there is content.
                    weakReference.get().mRecyclerView.setBackgroundResource(0);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                    weakReference.get().mRecyclerView.hasMore();
                    weakReference.get().mRecyclerView.setLoadMore(true);
                }
            } else {
                // Fewer than 10 is the whole list: it still replaces the shown one, without the banner.
                if (integer == SUCCESS) {
                    // On a failed fetch the current list is kept, but load-more is still turned
                    // off below.
                    weakReference.get().mList.clear();
                    weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                }
                weakReference.get().mRecyclerView.setLoadMore(false);
                weakReference.get().mRecyclerView.noMore("--没有更多了--");
            }

            // Shows the empty-state text only when nothing is left to display, and clears it
            // otherwise.
            if (weakReference.get().mList.size() == 0) {
                weakReference.get().mRecyclerView.setEmptyView("没有可显示的内容");
            } else {
                weakReference.get().mRecyclerView.setEmptyView("");
            }
            // Ends the refresh indicator on every path, whether the fetch succeeded or failed.
            weakReference.get().mRecyclerView.setRefresh(false);

        }
    }


}
