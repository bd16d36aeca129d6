/*
 * Message-board list screen: it shows the items cached for type 4 in a ListView and keeps them in
 * step with the server through the pull-to-refresh and load-more gestures of a BGARefreshLayout.
 * Each gesture posts a delayed Handler message. The handler starts an AsyncTask that holds the
 * fragment only through a WeakReference and calls GetCommonDataDao off the main thread. When that
 * call returns -1, the task logs in again once and retries. In onPostExecute the task merges the
 * shared static GetCommonDataDao.dataList into mList and notifies the adapter. The first refresh
 * replaces the list; later refreshes prepend items anchored on the newest item's time, and
 * load-more appends items anchored on the oldest item's time.
 */
package com.sydefen.babyinpalm.main.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityAddData;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.actitity.DetailActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.adapter.BaseItemAdapter;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.component.ideaView.WarningDialog;
import com.sydefen.babyinpalm.common.component.view.recyclerview.DefineBAGRefreshWithLoadView;
import com.sydefen.babyinpalm.common.listener.DialogListener;
import com.sydefen.babyinpalm.common.listener.TransImageDataListener;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 留言板数据列表页面
 */
public class BuloPageFragment extends Fragment implements View
        .OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    //添加数据
    private static int ADD = 7;
    //成功的标识
    private static int SUCCESS = 0;
    private static final String TAG = "BuloPageFragment";
    /**
     * Cached single instance: getInstance() creates it on the first call and hands the same object
     * back while this static field holds it.
     */
    private static BuloPageFragment instance = null;
    //当前fragment的布局文件
    private View layoutView = null;
    //需要展示的recylerview
    private ListView bulo_list = null;
    //下拉刷新和上划加载自定义view
    private DefineBAGRefreshWithLoadView mDefineBAGRefreshWithLoadView = null;
    //列表适配
    private BaseItemAdapter mAdapter = null;
    //下拉刷新和上划加载
    private BGARefreshLayout mBGARefreshLayout;
    //当前需要获取的数据类型
    private int type = 4;
    //圈圈提示框
    private WaitingDialog dialog = null;
    //警告提示框
    private WarningDialog warningDialog = null;
    //浮动提示文字
    private TextView numText = null;
    //当前获取数据的url
    private String url = null;
    //当前的数据列表
    public List<CommonBaseData> mList = null;
    //获取数据是否是最后一页
    private boolean hasMoreData = true;
    //出现数据动画
    private ObjectAnimator numanimator = null;
    //进行刷新数据的异步任务
    private RefreshDataAsync refreshDataAsync = null;
    //显示更多数据的异步任务
    private ShowMoreDataAsync showMoreDataAsync = null;
    //删除数据的异步任务
    private DeleteItemAsync deleteItemAsync = null;
    //获取本地数据的异步任务
    private LocalDataAsync localDataAsync = null;
    //更新本地数据为服务器最新数据的异步任务
    private LocalDataUpdateAsync localDataUpdateAsync = null;
    //触发刷新数据的handler消息
    private Handler handler = new Handler() {
        // Dispatches on msg.what: 1 refreshes, 2 loads more, 3 reads the local database, 4 only
        // stops the load-more footer, and 5 shows the refresh header and then refreshes. The
        // gesture callbacks in this class post only codes 1 and 2.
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
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3:
                    localData();
                    break;
                case 5:
                    mBGARefreshLayout.beginRefreshing();
                    refreshData();
                    break;
            }
        }
    };
    //表示是否是第一次加载页面
    private boolean mfirst = true;

    //显示更多数据
    private void showMoreData() {
        //上划显示更多数据是刷新最后时间后的数据
        showMoreDataAsync = null;
        // The anchor is the time of the last (oldest) item in mList, so the list must not be empty
        // here. Passing false sends onPostExecute down its non-initial branch, which appends the
        // results. Each call builds a new cached thread pool for this one task.
        showMoreDataAsync = new ShowMoreDataAsync(this, false);
        showMoreDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url,
                mList.get(mList.size() - 1).getTime());
    }

    //刷新数据
    private void refreshData() {
        // The first refresh after the view is created does a full fetch anchored at the current
        // time. LocalDataUpdateAsync then replaces the cached items from initData with the
        // server's latest page. The flag is cleared right after the start, so later refreshes take
        // the else branch.
        if (mfirst) {
            localDataUpdateAsync = null;
            //第一次刷新是更新本地数据到服务器最新数据
            localDataUpdateAsync = new LocalDataUpdateAsync(this);
            localDataUpdateAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, System.currentTimeMillis());
            //修改刷新状态
            mfirst = false;
        } else {
            // An empty list has no newest item to anchor on, so it falls back to the same full
            // fetch as the first refresh.
            if (mList.size() == 0) {
                //没有数据则更新本地数据到服务器最新数据
                localDataUpdateAsync = null;
                localDataUpdateAsync = new LocalDataUpdateAsync(this);
                localDataUpdateAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, System.currentTimeMillis());
            } else {
                //刷新最新数据
                refreshDataAsync = null;
                // mList.get(0) is the newest item, because refresh results are inserted at index 0
                // and load-more results are appended at the end. Only items newer than its time
                // are requested.
                refreshDataAsync = new RefreshDataAsync(this);
                refreshDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, mList.get
                        (0).getTime());
            }
        }
    }

    //获取本地数据显示
    private void localData() {
        // Reads cached rows older than the current time from the local database. Its onPostExecute
        // then starts a refresh, so message 3 leads into message 1.
        localDataAsync = new LocalDataAsync(this);
        localDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), System.currentTimeMillis());
    }

    /**
     * The one-second delay lets the refresh header show before the request starts. onDestroy
     * removes this pending message if the fragment goes away first.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        //发送有延时的刷新消息
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Returning true tells the layout that loading has started, so the footer stays visible until
     * endLoadingMore() is called in ShowMoreDataAsync.onPostExecute. hasMoreData is not consulted
     * before the message is posted.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //发送有延时的上划加载消息
        handler.sendEmptyMessageDelayed(2, 500);
        return true;
    }

    //初始化动画效果
    private void initAnimtor() {
        // Four keyframes spread evenly over the 3000 ms: the banner slides from y = -100 down to
        // 0, stays at 0 across the repeated keyframe, then slides back up to -100.
        // RefreshDataAsync starts it after setting the count text.
        numanimator = ObjectAnimator.ofFloat(numText, "y", -100, 0, 0, -100);
        numanimator.setDuration(3000);
        numanimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The text is visible only while the animation runs, so it does not cover the list
                // at other times.
                numText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                numText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public static BuloPageFragment getInstance() {
        if (instance == null) {
            instance = new BuloPageFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // initView must run before initData, because initData uses bulo_list and
        // mBGARefreshLayout. initAnimtor must run after initView, because it animates numText.
        layoutView = inflater.inflate(R.layout.bulo_page_layout, container, false);
        //初始化view
        initView();
        //初始化需要获取的数据
        initData();
        //初始化动画
        initAnimtor();
        return layoutView;
    }

    private void initView() {
        bulo_list = (ListView) layoutView.findViewById(R.id.bulo_list);
        //添加数据按钮
        fab = (ImageView) layoutView.findViewById(R.id.fab);
        // Clicks on the add button go to onClick, which checks the login token first.
        fab.setOnClickListener(this);
        //获取数据提示说
        numText = (TextView) layoutView.findViewById(R.id.bulo_numText);
        //下拉刷新监听设置
        mBGARefreshLayout = (BGARefreshLayout) layoutView.findViewById(R.id.bulo_refresh);
        // With the delegate set, the pull and swipe gestures call
        // onBGARefreshLayoutBeginRefreshing and onBGARefreshLayoutBeginLoadingMore.
        mBGARefreshLayout.setDelegate(this);
        //初始化url
        StringBuffer sBuffer = new StringBuffer();
        // The same endpoint string is passed as the first parameter to every network task,
        // including deletes.
        sBuffer.append("http://203.0.113.10/yunschool");
        sBuffer.append("/app/message_board/get");
        url = sBuffer.toString();
        //设置下拉刷新和上划加载
        setBgaRefreshLayout();
        //标明当前状态为刚进入页面的状态
        mDefineBAGRefreshWithLoadView.setInit(true);
    }

    //初始化数据
    private void initData() {
        //获取本地数据
        mList = GetCommonDataUtil.getOldData(type);
        // The adapter receives mList. From here on, every task changes mList in place (clear, add,
        // remove) and then calls notifyDataSetChanged, rather than assigning a new list.
        mAdapter = new BaseItemAdapter(getActivity(), mList, type, new TransImageDataListener() {
            @Override
            public void setImageDataToActivityImageList(List<ImageListData> imageList, int item, View view) {
                // Opens the image viewer at the tapped image, with deleting turned off.
                Intent intent = new Intent(getActivity(), ActivityImageList.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("imageList", (Serializable) imageList);
                bundle.putBoolean("delete", false);
                bundle.putInt("position", item);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void deleteItem(final int item) {
                // One WarningDialog is created and reused. Its listener reads
                // warningDialog.position when the user answers, so it acts on whichever item last
                // asked for deletion (set just below the creation block).
                if (warningDialog == null) {
                    warningDialog = new WarningDialog(getActivity(), R.style.DialogStyle, new
                            DialogListener() {
                                @Override
                                public void getResultBoolean(boolean isDelete) {
                                    if (isDelete) {
                                        warningDialog.dismiss();
                                        // A delete that is still running is cancelled before a new
                                        // one starts. A cancelled AsyncTask does not run
                                        // onPostExecute, so the old task never removes an item by
                                        // its stale index.
                                        if (deleteItemAsync != null) {
                                            deleteItemAsync.cancel(true);
                                            deleteItemAsync = null;
                                        }
                                        // The waiting dialog is reused across deletes.
                                        // DeleteItemAsync.onPostExecute dismisses it and stops its
                                        // animation.
                                        if (dialog == null) {
                                            dialog = new WaitingDialog(getActivity(), R.style
                                                    .DialogStyle);
                                        }
                                        dialog.setText(R.string.waiting);
                                        dialog.show();
                                        dialog.startAnimate();
                                        // The index goes into the task for the local removal, and
                                        // the id of the item at that index is sent to the server.
                                        // Both are read from the same field, so they refer to the
                                        // same item.
                                        deleteItemAsync = new DeleteItemAsync(BuloPageFragment.this,
                                                warningDialog.position);
                                        deleteItemAsync.executeOnExecutor(Executors
                                                .newCachedThreadPool(), url, mList.get(warningDialog.position)
                                                .getId());
                                    } else {
                                        warningDialog.dismiss();
                                    }
                                }
                            });
                }
                warningDialog.position = item;
                warningDialog.setWarnText(R.string.delete_or_no);
                warningDialog.show();
            }

            @Override
            public void StartItem(CommonBaseData item, int position) {
                // The detail screen receives the item, its list index and the type inside the
                // "mybundle" bundle. Its result returns under request code 100 to
                // onActivityResult.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userinfo", item);
                bundle.putInt("item", position);
                bundle.putInt("type", type);
                intent.putExtra("mybundle", bundle);
                startActivityForResult(intent, 100);
            }
        });
        // beginRefreshing() calls onBGARefreshLayoutBeginRefreshing. That posts message 1, which
        // one second later runs refreshData() with mfirst still true.
        bulo_list.setAdapter(mAdapter);
        //开始刷新数据
        mBGARefreshLayout.beginRefreshing();
    }

    private ImageView fab = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // Adding requires a non-empty token from BabyInPalmApplication. In that case the
                // add screen opens under request code ADD; otherwise only the vistor_tp1 toast is
                // shown.
                if (!BabyInPalmApplication.getToken().equals("")) {
                    //添加数据
                    Intent intent = new Intent(getActivity(), ActivityAddData.class);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, ADD);
                } else {
                    ToastUtil.showToast(getContext(), R.string.vistor_tp1, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled tasks skip onPostExecute, so none of them touches views or mList after the
        // fragment is destroyed.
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
        //延时的刷新和加载消息
        handler.removeCallbacksAndMessages(null);
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
            warningDialog = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.stopAnimate();
            dialog = null;
        }
        // After this, mList is null until onCreateView runs initData again.
        if (mList != null) {
            mList.clear();
            mList = null;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes back from the detail screen with the edited item and its index
        // ("itemid", default 0). The item at that index is replaced in place, and the whole list
        // is saved to the cache for this type.
        if (data != null) {
            if (requestCode == 100) {
                Bundle bundle = data.getExtras();
                CommonBaseData mData = (CommonBaseData) bundle.getSerializable("item");
                int itemId = bundle.getInt("itemid", 0);
                mList.remove(itemId);
                mList.add(itemId, mData);
                GetCommonDataUtil.saveCache(mList, type);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Reached only for ADD with RESULT_OK. When the add screen reports "refresh",
        // beginRefreshing() goes through the delayed refresh path. Because mfirst is false by
        // then, that path prepends only the newer items.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD) {
                boolean refresh = data.getBooleanExtra("refresh", false);
                if (refresh) {
                    mBGARefreshLayout.beginRefreshing();
                }
            }
        }
    }

    private void setBgaRefreshLayout() {
        //设置下拉刷新自定义view参数和上划加载自定义view参数
        mDefineBAGRefreshWithLoadView = new DefineBAGRefreshWithLoadView(getContext(), true, true);
        // The custom view draws both the pull-down header and the load-more footer. The tasks
        // later change its footer text and image to show whether more pages exist.
        mBGARefreshLayout.setRefreshViewHolder(mDefineBAGRefreshWithLoadView);
        mDefineBAGRefreshWithLoadView.updateLoadingMoreText("显示更多");
        mDefineBAGRefreshWithLoadView.setRefreshingText("玩命加载中");
        mDefineBAGRefreshWithLoadView.setPullDownRefreshText("下拉刷新");
        mDefineBAGRefreshWithLoadView.setReleaseRefreshText("释放刷新");
    }

    //处理显示更多数据的静态内部异步任务
    public static class ShowMoreDataAsync extends AsyncTask<Object, Integer, Integer> {
        /**
         * The weak reference lets the fragment be collected while the request runs. Most uses in
         * onPostExecute check get() for null first.
         */
        private WeakReference<BuloPageFragment> weakReference = null;
        private long time;
        /**
         * Chooses the first-entry branch of onPostExecute. showMoreData passes false.
         */
        private boolean init;

        public ShowMoreDataAsync(BuloPageFragment fragment, boolean initState) {
            weakReference = new WeakReference<>(fragment);
            this.init = initState;
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            String url = (String) objects[0];
            time = (long) objects[1];
            try {
                // type is read from the fragment on the background thread. It is the page-type
                // code (4) that the DAO uses.
                int res = GetCommonDataDao.getOldData(url, time, weakReference.get().type);
                switch (res) {
                    case 0:
                        return SUCCESS;
                    case -1:
                        // A -1 result leads to one login with the stored phone and password. If
                        // that login returns 0, the same fetch is retried. A second -1 maps to
                        // account_exception, and any other unexpected code maps to login_error.
                        res = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                        switch (res) {
                            case -2:
                                return R.string.server_error;
                            case -1:
                                return R.string.login_error;
                            case 0:
                                res = GetCommonDataDao.getOldData(url, time, weakReference.get().type);
                                switch (res) {
                                    case -2:
                                        return R.string.server_error;
                                    case 0:
                                        return SUCCESS;
                                    case -1:
                                        return R.string.account_exception;
                                    default:
                                        return R.string.login_error;
                                }
                            default:
                                return R.string.server_error;
                        }
                    case -3:
                        return R.string.time_no_set;
                    case -2:
                        return R.string.server_error;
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
            // Load-more branch, which treats 10 as a full page. With 1 to 9 items, for example 7,
            // the page is the last one: hasMoreData becomes false, the footer says "没有更多数据"
            // without its image, and the items are appended. With 0 items, nothing is appended and
            // the footer is marked the same way. With 10 or more, the items are appended and the
            // footer is left as "显示更多".
            if (!init) {
                //非第一次加载
                if (GetCommonDataDao.dataList.size() < 10 && GetCommonDataDao.dataList.size() > 0) {
                    //数据个数小于10则已经是最后一页
                    if (weakReference.get() != null) {
                        weakReference.get().hasMoreData = false;
                        weakReference.get().mDefineBAGRefreshWithLoadView.updateLoadingMoreText("没有更多数据");
                        weakReference.get().mDefineBAGRefreshWithLoadView.hideLoadingMoreImg();
                        weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                        weakReference.get().mAdapter.notifyDataSetChanged();
                        weakReference.get().mBGARefreshLayout.endLoadingMore();
                    }
                } else {
                    //等于0则已经是最后一页
                    //大于等于10则不是最后一页
                    if (GetCommonDataDao.dataList.size() == 0) {
                        weakReference.get().hasMoreData = false;
                        weakReference.get().mDefineBAGRefreshWithLoadView.updateLoadingMoreText("没有更多数据");
                        weakReference.get().mDefineBAGRefreshWithLoadView.hideLoadingMoreImg();
                        weakReference.get().mBGARefreshLayout.endLoadingMore();
                    } else if (weakReference.get() != null) {
                        //保存数据
                        weakReference.get().mBGARefreshLayout.endLoadingMore();
                        weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                        weakReference.get().mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                //第一次进入，加载完数据后不显示默认图片
                if (weakReference.get().mList == null) {
                    weakReference.get().mList = new ArrayList<>();
                }
                if (GetCommonDataDao.dataList.size() == 0) {
                    if (weakReference.get() != null) {
                        weakReference.get().hasMoreData = false;
                        weakReference.get().bulo_list.setBackgroundResource(R.mipmap.none);
                        weakReference.get().mDefineBAGRefreshWithLoadView.updateLoadingMoreText("没有更多数据");
                        weakReference.get().mDefineBAGRefreshWithLoadView.hideLoadingMoreImg();
                    }
                } else {
                    //数据个数小于10个，表示是最后一页，则把提示数据的view显示为 没更多数据
                    //不做数据刷新标记
                    if (GetCommonDataDao.dataList.size() < 10) {
                        if (weakReference.get() != null) {
                            weakReference.get().hasMoreData = false;
                            weakReference.get().bulo_list.setBackgroundResource(0);
                            weakReference.get().mDefineBAGRefreshWithLoadView.updateLoadingMoreText("没有更多数据");
                            weakReference.get().mDefineBAGRefreshWithLoadView.hideLoadingMoreImg();
                            weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                            weakReference.get().mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (weakReference.get() != null) {
                            weakReference.get().bulo_list.setBackgroundResource(0);
                            weakReference.get().mList.addAll(GetCommonDataDao.dataList);
                        }
                    }
                }
                if (weakReference.get() != null) {
                    weakReference.get().mDefineBAGRefreshWithLoadView.setInit(false);
                    weakReference.get().mBGARefreshLayout.endRefreshing();
                }
            }
        }
    }

    //处理刷新数据的静态内部异步任务
    public static class RefreshDataAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<BuloPageFragment> weakReference = null;

        public RefreshDataAsync(BuloPageFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            String url = (String) objects[0];
            long time = (long) objects[1];
            try {
                int res = GetCommonDataDao.getNewData(url, time, weakReference.get().type);
                switch (res) {
                    case 0:
                        return SUCCESS;
                    case -1:
                        res = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                        switch (res) {
                            case -2:
                                return R.string.server_error;
                            case -1:
                                return R.string.login_error;
                            case 0:
                                res = GetCommonDataDao.getNewData(url, time, weakReference.get().type);
                                switch (res) {
                                    case -2:
                                        return R.string.server_error;
                                    case 0:
                                        return SUCCESS;
                                    case -1:
                                        return R.string.account_exception;
                                    default:
                                        return R.string.login_error;
                                }
                            default:
                                return R.string.server_error;
                        }
                    case -3:
                        return R.string.time_no_set;
                    case -2:
                        return R.string.server_error;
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
                ToastUtil.showToast(weakReference.get().getActivity(), integer, Toast.LENGTH_SHORT);
            }
            // An empty result leaves the list untouched. Otherwise the banner reports
            // GetCommonDataDao.newerNum and slides in.
            if (GetCommonDataDao.dataList.size() != 0) {
                if (weakReference.get() != null) {
                    //显示刷新数据数目
                    weakReference.get().numText.setText("发现有 " + GetCommonDataDao.newerNum + " 条动态");
                    weakReference.get().numanimator.start();
                    // Exactly 10 new items is a full page. The old items are dropped and load-more
                    // is re-enabled, so the list becomes just this page and older items come back
                    // through load-more. For example, with 3 new items on top of 25 old ones, the
                    // list grows to 28.
                    if (GetCommonDataDao.dataList.size() == 10) {
                        //有新数据则清空显示更多
                        weakReference.get().mList.clear();
                        weakReference.get().hasMoreData = true;
                        weakReference.get().mDefineBAGRefreshWithLoadView.updateLoadingMoreText("显示更多");
                        weakReference.get().mDefineBAGRefreshWithLoadView.showLoadingMoreImg();
                    }
                    // New items go in at index 0, which keeps the newest item first. refreshData
                    // relies on that order.
                    weakReference.get().mList.addAll(0, GetCommonDataDao.dataList);
                    weakReference.get().bulo_list.setBackgroundResource(0);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                }
            }
            // The "none" background appears only when the list is still empty after the merge.
            if (weakReference.get().mList.size() == 0) {
                weakReference.get().bulo_list.setBackgroundResource(R.mipmap.none);
            }
            weakReference.get().mBGARefreshLayout.endRefreshing();
            // Scrolls to the top so the items just prepended are in view.
            weakReference.get().bulo_list.setSelection(0);
        }
    }

    //删除数据的异步任务
    public static class DeleteItemAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<BuloPageFragment> weakReference = null;
        private int position;
        // set once the server has deleted the item; the list that the adapter reads changes in onPostExecute, on the main thread
        private boolean deleted;

        public DeleteItemAsync(BuloPageFragment fragment, int position) {
            weakReference = new WeakReference<>(fragment);
            this.position = position;
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            String url = (String) objects[0];
            String id = (String) objects[1];
            try {
                // 0 marks the item deleted, and -2 is a server error. -1 leads to a login and one
                // retry. A login result other than -2, -1 or 0 falls through the inner switch into
                // case -2 and returns server_error. An unlisted first code returns SUCCESS without
                // setting deleted.
                int resDelete = GetCommonDataDao.deleteData(url, id, weakReference.get().type);
                switch (resDelete) {
                    case -1:
                        int res = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                        switch (res) {
                            case -2:
                                return R.string.server_error;
                            case -1:
                                return R.string.login_error;
                            case 0:
                                resDelete = GetCommonDataDao.deleteData(url, id, weakReference.get().type);
                                switch (resDelete) {
                                    case -2:
                                        return R.string.server_error;
                                    case 0:
                                        deleted = true;
                                        return SUCCESS;
                                    case -1:
                                        return R.string.account_exception;
                                    default:
                                        return R.string.login_error;
                                }
                        }
                    case -2:
                        return R.string.server_error;
                    case 0:
                        deleted = true;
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
            // On SUCCESS without deleted, the list is only re-notified. In every case the waiting
            // dialog is closed, and the weak reference is dropped because the task is finished.
            if (integer != SUCCESS) {
                ToastUtil.showToast(weakReference.get().getActivity(), integer, Toast.LENGTH_SHORT);
            } else {
                if (deleted) {
                    weakReference.get().mList.remove(position);
                    // The list that remains after removal is written to the local store for this
                    // type.
                    GetCommonDataUtil.deletedata(weakReference.get().mList, weakReference.get().type);
                }
                weakReference.get().mAdapter.notifyDataSetChanged();
                if (weakReference.get().mList.size() == 0) {
                    weakReference.get().bulo_list.setBackgroundResource(R.mipmap.none);
                }
            }
            weakReference.get().dialog.dismiss();
            weakReference.get().dialog.stopAnimate();
            weakReference.clear();
            weakReference = null;
        }
    }

    //获取本地数据的异步任务
    public static class LocalDataAsync extends AsyncTask<Object, Void, Void> {
        private WeakReference<BuloPageFragment> weakReference = null;

        public LocalDataAsync(BuloPageFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Object... objects) {
            long time = (long) objects[0];
            GetCommonDataDao.getDataFromDb(4, time, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (GetCommonDataDao.dataList.size() != 0) {
                if (weakReference.get() != null) {
                    // Database rows are inserted at the top of the current list, and the "none"
                    // background is cleared.
                    weakReference.get().mList.addAll(0, GetCommonDataDao.dataList);
                    weakReference.get().bulo_list.setBackgroundResource(0);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                }
            }
            if (weakReference.get() != null) {
                // Starting a refresh here is what makes a local load continue into a server sync.
                weakReference.get().mBGARefreshLayout.beginRefreshing();
            }
        }
    }

    //进行数据更新和本地数据更新
    public static class LocalDataUpdateAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<BuloPageFragment> weakReference = null;
        private long time;
        private boolean init;

        public LocalDataUpdateAsync(BuloPageFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            String url = (String) objects[0];
            time = (long) objects[1];
            try {
                int res = GetCommonDataDao.getOldData2(url, time, weakReference.get().type);
                switch (res) {
                    case 0:
                        return SUCCESS;
                    case -1:
                        res = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                        switch (res) {
                            case -2:
                                return R.string.server_error;
                            case -1:
                                return R.string.login_error;
                            case 0:
                                res = GetCommonDataDao.getOldData(url, time, weakReference.get().type);
                                switch (res) {
                                    case -2:
                                        return R.string.server_error;
                                    case 0:
                                        return SUCCESS;
                                    case -1:
                                        return R.string.account_exception;
                                    default:
                                        return R.string.login_error;
                                }
                            default:
                                return R.string.server_error;
                        }
                    case -3:
                        return R.string.time_no_set;
                    case -2:
                        return R.string.server_error;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;
            }
            return SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (integer != SUCCESS) {
                ToastUtil.showToast(weakReference.get().getActivity(), integer, Toast.LENGTH_SHORT);
            } else {
                // On success, mList is cleared and filled with dataList, so cached items the
                // server no longer returns disappear. On failure, only the toast is shown and the
                // old list stays.
                weakReference.get().mList.clear();
                weakReference.get().mList.addAll(0, GetCommonDataDao.dataList);
                weakReference.get().mAdapter.notifyDataSetChanged();
            }
            if (weakReference.get() != null) {
                // Ends the initial state that initView set and stops the refresh spinner, whether
                // the fetch succeeded or failed.
                weakReference.get().mDefineBAGRefreshWithLoadView.setInit(false);
                weakReference.get().mBGARefreshLayout.endRefreshing();
            }
        }
    }
}
