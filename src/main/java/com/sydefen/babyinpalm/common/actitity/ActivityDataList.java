/*
 * Shows one kind of item list, picked by an integer type, as a pull-to-refresh list that can load
 * older pages, delete items and open details. The type sets the request URL, the header title and
 * whether the add button shows. The list's gestures reach the handler as messages, and the handler
 * starts background tasks. Each task calls GetCommonDataDao and, when it reports -1, logs in again
 * through LoginDao and calls once more. On the UI thread the task copies GetCommonDataDao's static
 * dataList into mList and notifies the adapter, so those two lists are the state every path
 * shares.
 */
package com.sydefen.babyinpalm.common.actitity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.adapter.BaseItemAdapter;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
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
 * 数据列表
 *
 */
public class ActivityDataList extends BaseActivity implements View.OnClickListener,RhyLayout.RhyListener {

    private static final String TAG = ActivityDataList.class.getSimpleName();

    /**
     * Request code for the add screen; onActivityResult matches it to decide whether to refresh
     * after an add.
     */
    private static int ADD = 7;

    private RhyLayout mRecyclerView = null;
    private BaseItemAdapter mAdapter = null;

    /**
     * Stays -1 until onCreate sets it; getUrl and initView only act on 0 to 5.
     */
    private int type = -1;

    private WaitingDialog dialog = null;
    private WarningDialog warningDialog = null;


    //返回数据成功
    private static int SUCCESS = 0;
    /**
     * The adapter is built over this list in initData, and every task later clears and refills
     * this same list instead of assigning a new one.
     */
    public List<CommonBaseData> mList;
    //url
    private String url;

    private UsualHeaderLayout headerLayout = null;


    /**
     * The back button finishes through onBackPressed. The add button opens ActivityAddData for the
     * same type, and its result comes back under ADD.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_u:
                onBackPressed();
                break;

            case R.id.edit_2_u:
                Intent intent = new Intent(this, ActivityAddData.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, ADD);
                break;
            default:
                break;
        }
    }

    /**
     * Goes through the handler as message 1 so refreshData runs on the main thread, where the task
     * is created and started.
     */
    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Message 2 is sent after a 500 ms delay, and only then does showMoreData start the page
     * request.
     */
    @Override
    public void onLoadMore() {
        handler.sendEmptyMessageDelayed(2, 500);
    }

    @Override
    public boolean TouchEven(MotionEvent event) {
        return false;
    }


    /**
     * 初始化动画
     */
    private void initAnimtor() {

        // Four values spread over 3000 ms give about 1000 ms per step: the text slides from y =
        // -100 to 0, holds at 0, then slides back to -100.
        numanimator = ObjectAnimator.ofFloat(numText, "y", -100f, 0f, 0f, -100f);
        numanimator.setDuration(3000);
        numanimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Becomes visible on start and is hidden again on end, so the text never stays on
                // screen once the slide finishes.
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


    /**
     * Picks the type, then builds the view and loads data in a fixed order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_listview);

        // An "info" bundle from the launching intent takes priority over both saved state and the
        // plain "type" extra.
        Bundle bundle = getIntent().getBundleExtra("info");
        if (bundle == null) {
            // On restore, the saved url is reused as it stands instead of being rebuilt from the
            // type.
            if (savedInstanceState != null) {
                type = savedInstanceState.getInt("type");
                url = savedInstanceState.getString("url");
            } else {
                // With no extra at all the type falls back to 0.
                type = getIntent().getIntExtra("type", 0);
                getUrl(type);
            }
        } else {
            type = bundle.getInt("type");
            getUrl(type);
        }
        // initView must run first: it finds mRecyclerView, which initData uses, and numText, which
        // initAnimtor animates. It also sets the header from type, so type must already be known.
        initView();
        initData();
        initAnimtor();
    }

    /**
     * 更新部分数据和存储的数据
     */
    private Handler handler = new Handler() {
        // Codes: 1 refreshes, 2 loads the next page, 4 marks the end of the list, 5 turns on the
        // refresh spinner and refreshes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshData();
                    break;
                case 2:
                    showMoreData();
                    break;

                case 4:
                    mRecyclerView.setLoadMore(false);
                    mRecyclerView.noMore("--没有更多了--");
                    break;
                case 5:
                    mRecyclerView.setRefresh(true);
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Time of the item at index 0 when the last refresh started; it is sent to the server so it
     * can answer relative to what is already shown.
     */
    private long savetime = 0;

    /**
     * 刷新部分数据
     */
    private void refreshData() {

        // An empty list sends 0 as the time.
        if (mList.size() > 0) {
            savetime = mList.get(0).getTime();
        } else {
            savetime = 0;
        }

        // The field keeps the latest task so onDestroy can cancel it.
        refreshDataAsync = null;
        refreshDataAsync = new RefreshDataAsync(this);
        // executeOnExecutor on its own pool keeps this task from waiting behind other AsyncTasks
        // on the default serial executor.
        refreshDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, savetime);
    }

    /**
     * 为适配器加载更多数据
     */
    private void showMoreData() {

        // The time of the last item marks where the next, older page begins.
        try {
            showMoreDataAsync = null;
            showMoreDataAsync = new ShowMoreDataAsync(this);
            showMoreDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, mList.get(mList.size() - 1).getTime());
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            mRecyclerView.noMore("--没有更多了--");
            mRecyclerView.setLoadMore(false);
        }
    }


    /**
     * 用于更新指定时间段内的老数据
     */
    private static class LocalDataUpdateAsync extends AsyncTask<Object, Integer, Integer> {


        /**
         * Kept with the task; time is the one passed in params.
         */
        private boolean init;
        private WeakReference<ActivityDataList> weakReference;
        private long time;


        /**
         * Holds the activity weakly so a running task does not keep a closed screen alive.
         */
        LocalDataUpdateAsync(ActivityDataList activityDataList) {
            weakReference = new WeakReference<ActivityDataList>(activityDataList);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Object... params) {
            // params must be a String url followed by a boxed Long time; any other types fail at
            // these casts.
            String url = (String) params[0];
            time = (long) params[1];
            int result;
            try {
                // Status codes: 0 success, -2 server error, -3 missing time, -1 login expired. Any
                // other code becomes 0, which equals SUCCESS, so for example 5 shows no toast.
                result = GetCommonDataDao.getOldData2(url, time, weakReference.get().type);
                switch (result) {
                    case 0:
                        result = SUCCESS;
                        break;
                    //服务器错误
                    case -2:
                        result = R.string.server_error;
                        break;
                    //缺少时间
                    case -3:
                        result = R.string.time_no_set;
                        break;
                    //登录失效
                    case -1:
                        // On an expired login it logs in again with the stored phone and password.
                        // If that works, it fetches once more with getOldData, not getOldData2.
                        switch (LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword())) {
                            case 0:
                                // In this second attempt -1 means an account problem, -2 a server
                                // error, and any other non-zero code, such as -3, is reported as a
                                // login error.
                                result = GetCommonDataDao.getOldData(url, time, weakReference.get().type);
                                switch (result) {
                                    case 0:
                                        result = SUCCESS;
                                        break;
                                    case -1:
                                        result = R.string.account_exception;
                                        break;
                                    case -2:
                                        result = R.string.server_error;
                                        break;
                                    default:
                                        result = R.string.login_error;
                                        break;
                                }
                                break;
                            case -1:
                                result = R.string.login_error;
                                break;
                            case -2:
                                result = R.string.server_error;
                                break;
                            default:
                                result = R.string.server_error;
                                break;
                        }
                        break;
                    default:
                        result = 0;
                        break;
                }
            } catch (IOException e) {
                // Network failures become net_error, and malformed JSON becomes data_error. Both
                // are shown later as toasts.
                e.printStackTrace();
                result = R.string.net_error;
            } catch (JSONException e) {
                result = R.string.data_error;
            }
            return result;
        }


        /**
         * Does nothing if the activity is gone. Otherwise a failure still toasts and still
         * replaces the list with whatever dataList holds.
         */
        @Override
        protected void onPostExecute(Integer result) {

            if (weakReference.get() != null) {
                if (result != SUCCESS) {
                    ToastUtil.showToast(weakReference.get(), result, Toast.LENGTH_SHORT);
                }
                if (weakReference.get().mList != null) {
                    weakReference.get().mList.clear();
                } else {
                    weakReference.get().mList = new ArrayList<>();
                }
                //用更新后的数据替换原来的数据
                weakReference.get().mList.addAll(0, GetCommonDataDao.dataList);
                // An empty result sets the empty-view text, and any other result clears it.
                if (weakReference.get().mList.size() == 0) {
                    weakReference.get().mRecyclerView.setEmptyView("没有可显示的内容");
                } else {
                    weakReference.get().mRecyclerView.setEmptyView("");
                }
                weakReference.get().mAdapter.notifyDataSetChanged();
                // Turns off the refresh spinner once the list has been replaced.
                weakReference.get().mRecyclerView.setRefresh(false);
            }
        }
    }

    private ObjectAnimator numanimator;
    private TextView numText = null;


    /**
     * 初始化数据
     */
    private void initData() {
        // Starts from the data GetCommonDataUtil has stored for this type, so items can show
        // before any network call.
        mList = GetCommonDataUtil.getOldData(type);
        // The adapter reports taps through this listener: image taps, delete requests and item
        // opens.
        mAdapter = new BaseItemAdapter(this, mList, type, new TransImageDataListener() {
            @Override
            public void setImageDataToActivityImageList(List<ImageListData> datas, int position, View view) {
                // Opens the image viewer with the tapped item's image list and start position,
                // with deleting turned off.
                Intent intent = new Intent(ActivityDataList.this, ActivityImageList.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("imageList", (Serializable) datas);
                bundle.putBoolean("delete", false);
                bundle.putInt("position",position);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void deleteItem(int position) {
                // The confirm dialog is built once and reused. Its callback reads
                // warningDialog.position, so each new delete request only needs to update that
                // field.
                if (warningDialog == null) {
                    warningDialog = new WarningDialog(ActivityDataList.this, R.style.DialogStyle, new DialogListener() {

                        @Override
                        public void getResultBoolean(boolean result) {
                            if (result) {
                                warningDialog.dismiss();
                                // A delete still running is cancelled before the new one starts,
                                // so only one DeleteItemAsync is held at a time.
                                if (deleteItemAsync != null) {
                                    deleteItemAsync.cancel(true);
                                    deleteItemAsync = null;
                                }
                                // The waiting dialog is made lazily and reused;
                                // DeleteItemAsync.onPostExecute dismisses it whether the delete
                                // worked or not.
                                if (dialog == null) {
                                    dialog = new WaitingDialog(ActivityDataList.this, R.style.DialogStyle);
                                }
                                dialog.setText(R.string.waiting);
                                dialog.show();
                                dialog.startAnimate();
                                // The index is fixed when the task starts; onPostExecute removes
                                // exactly that index from mList on success.
                                deleteItemAsync = new DeleteItemAsync(ActivityDataList.this, warningDialog.position);
                                // The server is sent the item's id, not its position.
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


            // Opens the detail screen with the item, its position and the type under request code
            // 100, which onActivityResult matches to replace the edited item.
            @Override
            public void StartItem(CommonBaseData item, int position) {
                Intent intent = new Intent(ActivityDataList.this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userinfo", item);
                bundle.putInt("item", position);
                bundle.putInt("type", type);
                intent.putExtra("mybundle", bundle);
                startActivityForResult(intent, 100);
            }
        });
        // The cached items are shown first; the layout is then put in its refreshing state and its
        // onRefresh is called.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setRefresh(true);
        mRecyclerView.onRefresh();
    }

    /**
     * 为适配器加载更多的老数据
     */
    public static class ShowMoreDataAsync extends AsyncTask<Object, Integer, Integer> {

        /**
         * time is the last shown item's time, taken from params.
         */
        private WeakReference<ActivityDataList> weakReference;
        private long time;

        /**
         * Holds the activity weakly, like the other tasks.
         */
        public ShowMoreDataAsync(ActivityDataList activityDataList) {
            this.weakReference = new WeakReference<>(activityDataList);
        }


        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Object... params) {
            // params are the url and the boxed Long time of the last shown item.
            String url = (String) params[0];
            time = (long) params[1];
            int result;
            try {
                // Uses the same status mapping as the other tasks, with getOldData for both the
                // first call and the call made after logging in again.
                result = GetCommonDataDao.getOldData(url, time, weakReference.get().type);
                switch (result) {
                    case 0:
                        result = SUCCESS;
                        break;
                    //服务器错误
                    case -2:
                        result = R.string.server_error;
                        break;
                    //缺少时间
                    case -3:
                        result = R.string.time_no_set;
                        break;
                    //登录失效
                    case -1:
                        switch (LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword())) {
                            case 0:
                                result = GetCommonDataDao.getOldData(url, time, weakReference.get().type);
                                switch (result) {
                                    case 0:
                                        result = SUCCESS;
                                        break;
                                    case -1:
                                        result = R.string.account_exception;
                                        break;
                                    case -2:
                                        result = R.string.server_error;
                                        break;
                                    default:
                                        result = R.string.login_error;
                                        break;
                                }
                                break;
                            case -1:
                                result = R.string.login_error;
                                break;
                            case -2:
                                result = R.string.server_error;
                                break;
                            default:
                                result = R.string.server_error;
                                break;
                        }
                        break;
                    default:
                        result = 0;
                        break;
                }
            } catch (IOException e) {
                // IOException maps to net_error and JSONException to data_error.
                result = R.string.net_error;
            } catch (JSONException e) {
                result = R.string.data_error;
            }
            return result;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // A failure toasts but does not stop the append below, so whatever dataList holds is
            // still added.
            if (result != SUCCESS) {
                ToastUtil.showToast(weakReference.get(), result, Toast.LENGTH_SHORT);
            }

            /*判断刚下载的数据是否少于10个，少于的话，表示没有更多数据；
            两种情况都将刚下载的数据，放在老数据后*/
            if (GetCommonDataDao.dataList.size() < 10) {

                // A page of 7 items, for example, is appended and load-more is turned off.
                if (weakReference.get() != null) {
                    weakReference.get().mRecyclerView.setLoadMore(false);
                    weakReference.get().mRecyclerView.noMore("--没有更多了--");
                    weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                }
            } else {
                // A full page of 10 or more keeps load-more on and the appended items follow the
                // older ones.
                if (weakReference.get() != null) {
                    weakReference.get().mRecyclerView.setLoadMore(true);
                    weakReference.get().mRecyclerView.hasMore();
                    weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 删除某一项动态
     */

    public static class DeleteItemAsync extends AsyncTask<Object, Integer, Integer> {

        /**
         * position is the index the item had when the delete was confirmed.
         */
        private WeakReference<ActivityDataList> weakReference;
        private int position;

        /**
         * Holds the activity weakly and records the index to remove.
         */
        public DeleteItemAsync(ActivityDataList activityDataList, int position) {
            weakReference = new WeakReference<>(activityDataList);
            this.position = position;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Object... params) {
            String url = (String) params[0];
            // params are the url and the item id as a String.
            String itemid = (String) params[1];
            int result;
            try {
                // Same mapping as the fetch tasks, but there is no -3 case, so that code would
                // fall to the default of 0 and count as success.
                result = GetCommonDataDao.deleteData(url, itemid, weakReference.get().type);
                switch (result) {
                    case 0:
                        result = SUCCESS;
                        break;
                    //服务器错误
                    case -2:
                        result = R.string.server_error;
                        break;
                    //登录失效
                    case -1:
                        switch (LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword())) {
                            case 0:
                                result = GetCommonDataDao.deleteData(url, itemid, weakReference.get().type);
                                switch (result) {
                                    case 0:
                                        result = SUCCESS;
                                        break;
                                    case -1:
                                        result = R.string.account_exception;
                                        break;
                                    case -2:
                                        result = R.string.server_error;
                                        break;
                                    default:
                                        result = R.string.login_error;
                                        break;
                                }
                                break;
                            case -1:
                                result = R.string.login_error;
                                break;
                            case -2:
                                result = R.string.server_error;
                                break;
                            default:
                                result = R.string.server_error;
                                break;
                        }
                        break;
                    default:
                        result = 0;
                        break;
                }
            } catch (IOException e) {
                result = R.string.net_error;
            } catch (JSONException e) {
                result = R.string.data_error;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // On failure only a toast is shown and the list is left unchanged.
            if (result != SUCCESS) {
                ToastUtil.showToast(weakReference.get(), result, Toast.LENGTH_SHORT);
            } else {
                // the shown list changes on the UI thread, with the adapter told at once
                weakReference.get().mList.remove(position);
                // Saves the shortened list for this type through GetCommonDataUtil, so the cached
                // copy drops the item too.
                GetCommonDataUtil.deletedata(weakReference.get().mList, weakReference.get().type);
                weakReference.get().mAdapter.notifyDataSetChanged();
                // Deleting the last item switches the layout to its empty-view text.
                if (weakReference.get().mList.size() == 0) {
                    weakReference.get().mRecyclerView.setEmptyView("没有可显示的内容");
                } else {
                    weakReference.get().mRecyclerView.setEmptyView("");
                }
            }
            // The waiting dialog is closed on both outcomes.
            weakReference.get().dialog.dismiss();
            weakReference.get().dialog.stopAnimate();
            // The reference is cleared after use, so a task instance handles only one result.
            weakReference.clear();
            weakReference = null;

        }
    }


    /**
     * Fetches items newer than the first shown one and replaces the shown list with the answer.
     */
    private static class RefreshDataAsync extends AsyncTask<Object, Integer, Integer> {

        /**
         * Holds the activity weakly so the task does not keep it alive.
         */
        private WeakReference<ActivityDataList> weakReference;

        RefreshDataAsync(ActivityDataList activityDataList) {
            weakReference = new WeakReference<>(activityDataList);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Object... params) {
            // params are the url and the boxed Long time of the first shown item, or 0 for an
            // empty list.
            String url = (String) params[0];
            long time = (long) params[1];
            int result;
            try {
                // Uses getNewData, and the same call again after logging in, with the same status
                // mapping as the other fetches.
                result = GetCommonDataDao.getNewData(url, time, weakReference.get().type);
                switch (result) {
                    case 0:
                        result = SUCCESS;
                        break;
                    //服务器错误
                    case -2:
                        result = R.string.server_error;
                        break;
                    //缺少时间
                    case -3:
                        result = R.string.time_no_set;
                        break;
                    //登录失效
                    case -1:
                        switch (LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword())) {
                            case 0:
                                result = GetCommonDataDao.getNewData(url, time, weakReference.get().type);
                                switch (result) {
                                    case 0:
                                        result = SUCCESS;
                                        break;
                                    case -1:
                                        result = R.string.account_exception;
                                        break;
                                    case -2:
                                        result = R.string.server_error;
                                        break;
                                    default:
                                        result = R.string.login_error;
                                        break;
                                }
                                break;
                            case -1:
                                result = R.string.login_error;
                                break;
                            case -2:
                                result = R.string.server_error;
                                break;
                            default:
                                result = R.string.server_error;
                                break;
                        }
                        break;
                    default:
                        result = 0;
                        break;
                }
            } catch (IOException e) {
                // IOException maps to net_error and JSONException to data_error; the JSON case
                // also prints its stack trace.
                result = R.string.net_error;
            } catch (JSONException e) {
                result = R.string.data_error;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != SUCCESS) {
                ToastUtil.showToast(weakReference.get(), result, Toast.LENGTH_SHORT);
            }
            //没有更新的消息，就不显示通知
            if (GetCommonDataDao.dataList.size() == 10) {
                // Exactly 10 items count as a full page. The banner shows
                // GetCommonDataDao.newerNum, the list is replaced, and load-more stays on. For
                // example, 10 items with newerNum 25 show the banner text with 25.
                if (weakReference.get() != null) {
                    weakReference.get().numText.setText("发现有 " + GetCommonDataDao.newerNum + " 条动态");
                    weakReference.get().numanimator.start();
                    weakReference.get().mList.clear();
                    weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                    // Clears the list's background resource when a full page arrives.
                    weakReference.get().mRecyclerView.setBackgroundResource(0);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                    weakReference.get().mRecyclerView.hasMore();
                    weakReference.get().mRecyclerView.setLoadMore(true);
                }
            } else {
                // Fewer than 10 is the whole list: it still replaces the shown one, without the banner.
                if (result == SUCCESS) {
                    weakReference.get().mList.clear();
                    weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                }
                // Load-more is turned off even when the refresh failed.
                weakReference.get().mRecyclerView.setLoadMore(false);
                weakReference.get().mRecyclerView.noMore("--没有更多了--");
            }
            // The empty-view text is decided after either branch, from whatever mList now holds.
            if (weakReference.get().mList.size() == 0) {
                weakReference.get().mRecyclerView.setEmptyView("没有可显示的内容");
            } else {
                weakReference.get().mRecyclerView.setEmptyView("");
            }
            // Turns off the refresh spinner whatever the result.
            weakReference.get().mRecyclerView.setRefresh(false);
        }
    }

    /**
     * The latest task of each kind is kept here only so onDestroy can cancel it.
     */
    private LocalDataUpdateAsync localDataUpdateAsync = null;
    private boolean mfirst = true;
    private RefreshDataAsync refreshDataAsync = null;
    private ShowMoreDataAsync showMoreDataAsync = null;
    private DeleteItemAsync deleteItemAsync = null;


    /**
     * 根据类型获取url
     */
    private void getUrl(int type) {
        // Each URL is the same base followed by /app, a segment for the type, and /get. Types 2
        // and 5 share one endpoint, and any other type leaves url as it was.
        switch (type) {
            case 0:
                StringBuffer stringBuffer0 = new StringBuffer();
                stringBuffer0.append("http://203.0.113.10/yunschool");
                stringBuffer0.append("/app");
                stringBuffer0.append("/notice");
                stringBuffer0.append("/get");
                url = stringBuffer0.toString();
                break;
            case 1:
                StringBuffer stringBuffer1 = new StringBuffer();
                stringBuffer1.append("http://203.0.113.10/yunschool");
                stringBuffer1.append("/app");
                stringBuffer1.append("/eat");
                stringBuffer1.append("/get");
                url = stringBuffer1.toString();
                break;
            case 2:
            case 5:
                StringBuffer stringBuffer2 = new StringBuffer();
                stringBuffer2.append("http://203.0.113.10/yunschool");
                stringBuffer2.append("/app");
                stringBuffer2.append("/classlist");
                stringBuffer2.append("/get");
                url = stringBuffer2.toString();
                break;
            case 3:
                StringBuffer stringBuffer4 = new StringBuffer();
                stringBuffer4.append("http://203.0.113.10/yunschool");
                stringBuffer4.append("/app");
                stringBuffer4.append("/dynamic");
                stringBuffer4.append("/get");
                url = stringBuffer4.toString();
                break;
            case 4:
                StringBuffer stringBuffer5 = new StringBuffer();
                stringBuffer5.append("http://203.0.113.10/yunschool");
                stringBuffer5.append("/app");
                stringBuffer5.append("/message_board");
                stringBuffer5.append("/get");
                url = stringBuffer5.toString();
                break;
        }
    }


    /**
     * Saves type and url so a recreated screen can use them when no "info" bundle is present.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("type", type);
            outState.putString("url", url);
        }
    }


    /**
     * mList starts as an empty list here; initData then replaces it with the stored data before
     * the adapter is built.
     */
    private void initView() {
        mList = new ArrayList<>();
        headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
        headerLayout.setEdit2Text("添加");

        // Both header buttons go to onClick, which tells them apart by view id.
        headerLayout.getBackView().setOnClickListener(this);
        headerLayout.getEdit2View().setOnClickListener(this);

        numText = (TextView) findViewById(R.id.numText);


        // The type sets the header title, and the user's role decides whether the add button is
        // hidden. Types 3 and 4 keep it visible, and type 4 sets no title.
        switch (type) {
            case 0:
                headerLayout.setTitle(R.string.notice);
                //判断是否显示发布按钮
                String role = LoginDao.user.getRole();
                // For type 0, two roles are hidden from adding, while type 1 and type 5 hide it
                // for only the first of those roles.
                if (role.equals("家长") || role.equals("老师")) {
                    headerLayout.getEdit2View().setVisibility(View.GONE);
                }
                break;
            case 1:
                headerLayout.setTitle(R.string.eat);
                String role1 = LoginDao.user.getRole();
                if (role1.equals("家长")) {
                    headerLayout.getEdit2View().setVisibility(View.GONE);
                }
                break;

            // For type 2 the title depends on the role, and only the first role loses the add
            // button.
            case 2:
                String role2 = LoginDao.user.getRole();
                if (role2.equals("家长")) {
                    headerLayout.setTitle(R.string.class_notice);
                    headerLayout.getEdit2View().setVisibility(View.GONE);
                } else {
                    headerLayout.setTitle(R.string.class_notice_send);
                }
                break;

            case 5:
                headerLayout.setTitle(R.string.class_record);
                String role3 = LoginDao.user.getRole();
                if (role3.equals("家长")) {
                    headerLayout.getEdit2View().setVisibility(View.GONE);
                }
                break;

            case 3:
                headerLayout.setTitle(R.string.baby_dynamic);
                break;
            default:
                break;
        }
        // The layout sends refresh, load-more and touch callbacks to this activity.
        mRecyclerView = (RhyLayout) findViewById(R.id.recyclerView);
        mRecyclerView.setRhyListener(this);
    }


    /**
     * Cancels every task still held and dismisses any dialog that is showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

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
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
            warningDialog = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.stopAnimate();
            dialog = null;
        }
        // mList is cleared and dropped, so any task finishing later finds no list to fill.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (mAdapter != null) {
            mAdapter = null;
        }

        // dataList is static in GetCommonDataDao, so clearing it here also empties it for any
        // other code that reads it.
        if (GetCommonDataDao.dataList != null) {
            GetCommonDataDao.dataList.clear();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Handles results from the detail screen (request code 100) and the add screen (ADD).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == 100) {
            Bundle bundle = data.getExtras();
            // The edited item replaces the old one at the same index: at position 2, remove(2) and
            // add(2, item) keep the order. The list is then cached again.
            CommonBaseData item = (CommonBaseData) bundle.getSerializable("item");
            int position = bundle.getInt("itemid");
            mList.remove(position);
            mList.add(position, item);
            GetCommonDataUtil.saveCache(mList, type);
            mAdapter.notifyDataSetChanged();
        }

        // After a successful add, a refresh runs only if the add screen set "refresh" to true.
        if (resultCode == RESULT_OK && requestCode == ADD) {
            boolean refresh = data.getBooleanExtra("refresh", false);
            if (refresh) {
                mRecyclerView.setRefresh(true);
                mRecyclerView.onRefresh();
            }
        }
    }
}
