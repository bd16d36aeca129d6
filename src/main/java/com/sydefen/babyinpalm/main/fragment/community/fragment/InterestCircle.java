/*
 * Shows the community interest-circle feed as a RhyLayout list. It supports pull-to-refresh,
 * paging, likes, delete or report, sharing, and jumps to comment, profile, topic and image
 * screens. onCreateView inflates once, initView wires this fragment as the layout listener, and
 * initData shows cached posts and then triggers a refresh. Layout and adapter callbacks start
 * static AsyncTasks that hold the fragment weakly. Each task reads the static results of the
 * shared DAO classes and, on the main thread, edits the single `circles` list that the adapter
 * displays. onDestroy cancels the last task of each kind, so their onPostExecute skips all UI
 * work.
 */
package com.sydefen.babyinpalm.main.fragment.community.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.Goods;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.community.activity.CommentActivity;
import com.sydefen.babyinpalm.main.fragment.community.activity.ImageWatchActivity;
import com.sydefen.babyinpalm.main.fragment.community.activity.SomeOneActivity;
import com.sydefen.babyinpalm.main.fragment.community.adapter.IntCircleAdapter;
import com.sydefen.babyinpalm.main.fragment.community.dao.IntCircleDao;
import com.sydefen.babyinpalm.main.fragment.community.dao.ShareDao;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

//兴趣圈
public class InterestCircle extends Fragment implements RhyLayout.RhyListener,
        IntCircleAdapter.OnIntCircleClickListener {
    /**
     * Cached root view. onCreateView inflates and initialises only while this is null, and
     * onDestroy clears it so the next creation rebuilds everything.
     */
    private View view;
    /**
     * Holder for getInstance. onActivityResult refreshes through it, so it is expected to be the
     * same object that is on screen.
     */
    private static InterestCircle interestCircle = null;

    private static final String TAG = "InterestCircle";

    private RhyLayout circle_list;
    private IntCircleAdapter adapter;
    /**
     * List owned by the adapter. The tasks change it in place (clear, addAll, remove, add) and
     * never replace it, so the adapter keeps seeing the current rows.
     */
    private List<IntCircle> circles;
    private AlertDialog.Builder builder;
    private final int ADD = 7;

    //异步类
    private RefreshAsync refreshAsync;
    /**
     * These fields keep only the most recently started task of each kind. Starting a new one
     * overwrites the reference, so onDestroy can cancel only that latest one.
     */
    private LoadMoreAsync loadMoreAsync;
    private ReportAsync reportAsync;
    private DeleteItemAsync deleteItemAsync;
    private LoveAsync loveAsync;
    private GetShareUrl getShareUrl;

    //分享部分
    private ShareAction mshareaction = null;
    private ShareBoardConfig sbc = null;
    private WaitingDialog wd = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The null
     * check has no locking.
     */
    public static InterestCircle getInstance(){
        if (interestCircle == null){
            interestCircle = new InterestCircle();
        }
        return interestCircle;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the view keeps the list, adapter and loaded rows when the fragment is shown
        // again. initData then runs only on the first creation, or after onDestroy has cleared
        // `view`.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_interestcircle, container, false);
            initView(view);
            initData();
        }
        return view;
    }

    //初始化数据
    private void initData(){
        // Seeds the list with previously cached posts so something is visible before the network
        // refresh finishes.
        circles = GetCommonDataUtil.getOldDataIntCircle();

        // The adapter is created with the same list object that the refresh and load-more tasks
        // later mutate.
        if (adapter == null){
            adapter = new IntCircleAdapter(getContext(), circles);
            adapter.setOnIntCircleClickListener(this);
            circle_list.setAdapter(adapter);
        }

        // Turns the refresh indicator on, then calls onRefresh directly because no pull gesture
        // has happened yet.
        circle_list.setRefresh(true);
        circle_list.onRefresh();
    }

    /**
     * The board config is created only once and reused. Every call starts a new GetShareUrl task
     * for the chosen post.
     */
    private void initShare(IntCircle data){
        if (sbc == null){
            sbc = new ShareBoardConfig();
            sbc.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        }

        getShareUrl = new GetShareUrl(this, data);
        // Each task gets its own new cached thread pool, so it does not wait behind other tasks on
        // a shared executor.
        getShareUrl.executeOnExecutor(Executors.newCachedThreadPool());
    }

    //点赞
    @Override
    public void onLove(int position, ImageView loveView, TextView number) {
        // An empty token means the user is a visitor. A toast is shown and no like request is
        // sent.
        if (BabyInPalmApplication.getToken().equals("")){
            ToastUtil.showToast(getContext(), R.string.vistor_tp1, Toast.LENGTH_SHORT);
        }else {
            // The row's icon and count views are passed in so the task can update that row
            // directly, without notifying the whole adapter.
            loveAsync = new LoveAsync(this, loveView, number, position);
            loveAsync.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    @Override
    public void onMenu(final int position, View view) {
        // The first menu item is "删除" (delete) when the post's user id equals the logged-in user's
        // id, and "举报" (report) otherwise. "which" 0 is that item, 1 is share, and 2 (cancel) does
        // nothing.
        builder = new AlertDialog.Builder(getContext());
        builder.setItems(new CharSequence[]{circles.get(position).getUserId().equals(LoginDao.user.getId())?"删除":"举报","分享","取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntCircle data = circles.get(position);

                if (which == 0){
                    if (BabyInPalmApplication.getToken().equals("")){
                        ToastUtil.showToast(getContext(), R.string.vistor_tp1, Toast.LENGTH_SHORT);
                    }else if (circles.get(position).getUserId().equals(LoginDao.user.getId())) {
                        deleteItemAsync = new DeleteItemAsync(InterestCircle.this, position);
                        deleteItemAsync.executeOnExecutor(Executors.newCachedThreadPool(), data.getId());
                    }else{
                        reportAsync = new ReportAsync(InterestCircle.this);
                        // The three strings become ReportCommunity's arguments: post id, author id
                        // and the constant "0".
                        reportAsync.executeOnExecutor(Executors.newCachedThreadPool(), data.getId(), data.getUserId(), "0");
                    }
                }else if (which == 1){
                    if (BabyInPalmApplication.getToken().equals("")){
                        ToastUtil.showToast(getContext(), R.string.vistor_tp1, Toast.LENGTH_SHORT);
                    }else {
                        initShare(data);
                    }
                }
            }
        }).show();
    }

    //图片点击
    @Override
    public void onClickImage(int position, ImageView view) {
        // The image viewer receives the row position and the whole post object.
        Intent intent = new Intent(getContext(), ImageWatchActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("imageinfo", circles.get(position));
        startActivity(intent);
    }

    //评论
    @Override
    public void onComment(int position, ImageView imageView) {
        if (BabyInPalmApplication.getToken().equals("")){
            ToastUtil.showToast(getContext(), R.string.vistor_tp2, Toast.LENGTH_SHORT);
        }else {
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("info", circles.get(position));
            // Request code 0 lets onActivityResult refresh the feed if the comment screen returns
            // refresh=true.
            startActivityForResult(intent, 0);
        }
    }

    //个人信息页面跳转
    @Override
    public void onMovePersonal(int position, View view) {
        IntCircle circle = circles.get(position);

        Intent intent = new Intent(getContext(), SomeOneActivity.class);
        intent.putExtra("id", circle.getUserId());
        intent.putExtra("icon", circle.getIcon());
        intent.putExtra("type", "personal");
        // Also uses request code 0, so a returned refresh flag reloads the feed.
        startActivityForResult(intent, 0);
    }

    //话题信息页面跳转
    @Override
    public void onMoveTopic(int position, View view) {
        IntCircle circle = circles.get(position);

        // Reuses SomeOneActivity with type "topic" and the topic id instead of the user id.
        Intent intent = new Intent(getContext(), SomeOneActivity.class);
        intent.putExtra("id", circle.getTopicid());
        intent.putExtra("type", "topic");
        startActivityForResult(intent, 0);
    }

    //返回后刷新
    public void RefreshOnResult(){
        circle_list.setRefresh(true);
        circle_list.onRefresh();
    }


    private void initView(View view){
        circle_list = (RhyLayout) view.findViewById(R.id.circle_list);
        circle_list.setRhyListener(this);

        // The waiting dialog is created per inflated view, and GetShareUrl shows and hides it.
        // initView must therefore run before any share starts.
        wd = new WaitingDialog(getContext(),R.style.DialogStyle);
        wd.setText("获取分享中");
    }


    @Override
    public void onRefresh() {
        refreshAsync = new RefreshAsync(this);
        // The current time in milliseconds, as a string, is the cursor for the first page of a
        // refresh.
        refreshAsync.executeOnExecutor(Executors.newCachedThreadPool(), System.currentTimeMillis()+"");
    }

    @Override
    public void onLoadMore() {
        loadMoreAsync = new LoadMoreAsync(this);
        // The time of the last loaded post is the paging cursor. get(size-1) throws on an empty
        // list, so this relies on at least one row being present.
        loadMoreAsync.executeOnExecutor(Executors.newCachedThreadPool(), circles.get(circles.size()-1).getTime());
    }

    @Override
    public boolean TouchEven(MotionEvent ev) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter and clearing `view` and `adapter` makes the next onCreateView
        // inflate again and rebuild the adapter in initData.
        super.onDestroy();
        circle_list.setAdapter(null);
        adapter = null;
        view = null;

        // Cancelling makes each task's isCancelled() check true, so its onPostExecute does not
        // touch a destroyed fragment.
        if (refreshAsync != null){
            refreshAsync.cancel(true);
        }
        if (loadMoreAsync != null){
            loadMoreAsync.cancel(true);
        }
        if (reportAsync != null){
            reportAsync.cancel(true);
        }
        if (deleteItemAsync != null){
            deleteItemAsync.cancel(true);
        }
        if (loveAsync != null){
            loveAsync.cancel(true);
        }
        if (getShareUrl != null){
            getShareUrl.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so the share library receives results from the share screens it
        // launched.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);

        // Comment, profile and topic screens all use request code 0. A null `data` (returned
        // without an intent) causes an NPE that is caught and ignored, so nothing is refreshed.
        if (requestCode == 0){
            try {
                boolean refresh = data.getBooleanExtra("refresh", false);
                if (refresh){
                    getInstance().RefreshOnResult();
                    // Also sets a flag on the other circle fragment's singleton after a change.
                    MyCircle.getInstance().setOnclickAdd(true);
                }
            }catch (NullPointerException npe){

            }
        }
    }

    /**
     * Deletes a post with params[0] as its id. It returns 0 when done, or a string resource id to
     * show as a toast. Android resource ids are never 0, so 0 is free to mean success.
     */
    public static class DeleteItemAsync extends AsyncTask<Object, Integer, Integer>{

        private WeakReference<InterestCircle> weakReference;
        private int position;

        public DeleteItemAsync(InterestCircle interestCircle, int position) {
            this.weakReference = new WeakReference<InterestCircle>(interestCircle);
            this.position = position;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            String id;
            StringBuffer sb =new StringBuffer();
            sb.append("http://203.0.113.1/yunschool");
            sb.append("/app/message_board/delete");
            String url = sb.toString();
            id = (String) params[0];
            int result;
            try {
                // Result codes from deleteData handled here: 0 means removed, -1 means the session
                // has expired, and -2 means a server error. Any other code breaks out and ends at
                // return 0 without removing the row.
                result = GetCommonDataDao.deleteData(url, id, 4);
                switch (result) {
                    case 0:

                        // Removes the row at the position captured when the menu opened. This runs
                        // on the background thread, and the adapter is notified later in
                        // onPostExecute.
                        weakReference.get().circles.remove(position);

                        break;
                    case -1:
                        //登录失效时重新登录后再删除
                        int login = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                        switch (login) {
                            case 0:
                                result = GetCommonDataDao.deleteData(url, id, 4);
                                switch (result) {
                                    case 0:
                                        weakReference.get().circles.remove(position);
                                        break;
                                    case -1:
                                        return R.string.account_exception;
                                    case -2:
                                        return R.string.server_error;
                                    default:
                                        return R.string.login_error;
                                }
                                break;
                            case -1:
                                return R.string.login_error;
                            case -2:
                                return R.string.server_error;
                            default:
                                return R.string.server_error;
                        }
                        break;
                    case -2:
                        return R.string.server_error;
                    default:
                        break;
                }
            } catch (IOException e) {
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;
            }
            // Reached after a successful removal, or after an unrecognised code from the first
            // delete.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!isCancelled()){
                // A non-zero result is a string resource id shown as a toast.
                if (result != 0) {
                    ToastUtil.showToast(weakReference.get().getActivity(),result,Toast.LENGTH_SHORT);
                }else {
                    // Only now is the adapter told about the removal made in doInBackground.
                    weakReference.get().adapter.notifyDataSetChanged();
                }

                // The reference is dropped after use, so this task cannot reach the fragment
                // again.
                weakReference.clear();
                weakReference = null;
            }
        }
    }

    /**
     * Fetches the next page after a cursor. It returns IntCircleDao.getIntCircle's code, 2 on an
     * IOException or 3 on a JSONException. The rows themselves are read from the static
     * IntCircleDao.intCircles.
     */
    private static class LoadMoreAsync extends AsyncTask<String, Integer, Integer>{
        private WeakReference<InterestCircle> mac = null;

        private LoadMoreAsync (InterestCircle interestCircle){
            mac = new WeakReference<InterestCircle>(interestCircle);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                return IntCircleDao.getIntCircle(1, params[0]);
            } catch (IOException e) {
                return 2;
            } catch (JSONException e) {
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()){
                switch (integer){
                    case 0:
                        // For visitors, paging stops after the first page: the end marker is shown
                        // and nothing is appended.
                        if (BabyInPalmApplication.getToken().equals("")){
                            mac.get().circle_list.setLoadMore(false);
                            mac.get().circle_list.noMore("-- end --");
                        }else {
                            // A page of fewer than 10 rows is treated as the last one. For
                            // example, 7 rows shows "-- end --" and disables load-more, while 10
                            // rows re-enables it.
                            if (IntCircleDao.intCircles.size() < 10){
                                mac.get().circle_list.setLoadMore(false);
                                mac.get().circle_list.noMore("-- end --");
                            }else {
                                mac.get().circle_list.setLoadMore(true);
                                mac.get().circle_list.hasMore();
                            }

                            // An empty page also sets the empty-view text. The rows already shown
                            // stay in the list.
                            if (IntCircleDao.intCircles.size() == 0){
                                mac.get().circle_list.setEmptyView("暂木有话题动态,赶快去发表吧!");
                            }

                            // New rows are appended to the shared list and the adapter is then
                            // notified.
                            mac.get().circles.addAll(IntCircleDao.intCircles);
                            mac.get().adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        ToastUtil.showToast(mac.get().getContext(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get().getContext(), R.string.data_error, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    /**
     * Reloads the first page using the same DAO call as LoadMoreAsync, with the current time as
     * the cursor, and replaces the list contents.
     */
    private static class RefreshAsync extends AsyncTask<String, Integer, Integer>{
        private WeakReference<InterestCircle> mac = null;

        private RefreshAsync (InterestCircle interestCircle){
            mac = new WeakReference<InterestCircle>(interestCircle);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }



        @Override
        protected Integer doInBackground(String... params) {
            try {
                return IntCircleDao.getIntCircle(1, params[0]) ;
            } catch (IOException e) {
                return  2;
            } catch (JSONException e) {
                return  3;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()){
                // The refresh indicator is turned off for every outcome, including errors.
                mac.get().circle_list.setRefresh(false);
                switch (integer){
                    case 0:
                        // Uses the same rule as load-more: fewer than 10 rows means no further
                        // pages.
                        if (IntCircleDao.intCircles.size() < 10){
                            mac.get().circle_list.setLoadMore(false);
                            mac.get().circle_list.noMore("-- end --");
                        }else {
                            mac.get().circle_list.setLoadMore(true);
                            mac.get().circle_list.hasMore();
                        }

                        // clear plus addAll keeps the list object the adapter holds, so the
                        // adapter never points at a stale list.
                        mac.get().circles.clear();
                        mac.get().circles.addAll(IntCircleDao.intCircles);
                        mac.get().adapter.notifyDataSetChanged();

                        break;
                    case 2:
                        ToastUtil.showToast(mac.get().getContext(), R.string.net_error,Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get().getContext(), R.string.data_error, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    /**
     * Reports a post using the three string params. Only code 0 (a toast of "举报成功", meaning
     * reported), 2 and 3 give feedback; other codes show nothing.
     */
    private static class ReportAsync extends AsyncTask<String, Integer, Integer>{
        private WeakReference<InterestCircle> mac;

        private ReportAsync (InterestCircle interestCircle){
            mac = new WeakReference<InterestCircle>(interestCircle);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                return IntCircleDao.ReportCommunity(params[0], params[1], params[2]);
            } catch (IOException e) {
                return 2;
            } catch (JSONException e) {
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()){
                switch (integer){
                    case 0:
                        ToastUtil.showToast(mac.get().getContext(), "举报成功", Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        ToastUtil.showToast(mac.get().getContext(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get().getContext(), R.string.data_error, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    /**
     * Toggles the like on one post. The server call uses the post's current loveStatus, and on
     * success the local like state and its Goods summary (count, names and image urls) are flipped
     * to match.
     */
    private static class LoveAsync extends AsyncTask<String, Integer, Integer>{
        private WeakReference<InterestCircle> mac;
        private int position;
        private ImageView loveView;
        private TextView number;

        private LoveAsync (InterestCircle interestCircle, ImageView loveView, TextView number, int position){
            mac = new WeakReference<InterestCircle>(interestCircle);
            this.loveView = loveView;
            this.number = number;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Disabling the icon blocks repeated taps while the request runs. It is re-enabled in
            // onPostExecute only when the task was not cancelled.
            loveView.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The post is read through the weak reference on the background thread, using the
            // position captured at tap time.
            IntCircle circle = mac.get().circles.get(position);

            try {
                return IntCircleDao.parseLove(circle.getId(),4, circle.isLoveStatus(), circle.getTopicid());
            } catch (IOException e) {
                return 2;
            } catch (JSONException e) {
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()){
                loveView.setEnabled(true);
                switch (integer){
                    case 0:
                        // The post is taken out here and put back at the same index below, so the
                        // row is updated in place. The row's own views are changed directly
                        // instead of calling notifyDataSetChanged.
                        IntCircle data = mac.get().circles.remove(position);

                        // Unlike: the count drops by one, and the user's name and image url are
                        // removed from the ";"-joined strings. For example, count 3 with "A;B;Me"
                        // becomes 2 with "A;B". At count 0 the entry is removed without the
                        // separator.
                        if (data.isLoveStatus()){
                            GetCommonDataDao.removeGoods(data.getId());
                            loveView.setImageResource(R.mipmap.love_off);
                            data.setLoveStatus(false);
                            if (data.getGoodses() != null){
                                Goods goods = data.getGoodses();
                                goods.setSize(goods.getSize()-1);
                                if (goods.getSize() == 0){
                                    goods.setUserName(goods.getUserName().replace(LoginDao.user.getName(), ""));
                                    goods.setUrls(goods.getUrls().replace(LoginDao.user.getUrl_scale(), ""));
                                }else {
                                    goods.setUserName(goods.getUserName().replace(";"+LoginDao.user.getName(), ""));
                                    goods.setUrls(goods.getUrls().replace(";"+LoginDao.user.getUrl_scale(), ""));
                                }
                                data.setGoodses(goods);
                            }

                        }else {
                            GetCommonDataDao.addGoods(data.getId());
                            loveView.setImageResource(R.mipmap.love_select);
                            data.setLoveStatus(true);
                            // Like: when a summary with a non-zero count exists, the user is
                            // appended with ";". For example, 2 with "A;B" becomes 3 with
                            // "A;B;Me". Otherwise a fresh summary with count 1 and only this user
                            // is created.
                            if (data.getGoodses() != null){
                                if (data.getGoodses().getSize() != 0){
                                    Goods goods = data.getGoodses();
                                    goods.setSize(goods.getSize()+1);
                                    goods.setUrls(goods.getUrls() +";"+LoginDao.user.getUrl_scale());
                                    goods.setUserName(goods.getUserName() + ";" + LoginDao.user.getName());
                                    data.setGoodses(goods);
                                }else {
                                    Goods goods = new Goods();
                                    goods.setId(data.getId());
                                    goods.setSize(1);
                                    goods.setUrls(LoginDao.user.getUrl_scale());
                                    goods.setUserName(LoginDao.user.getName());
                                    data.setGoodses(goods);
                                }
                            }else {
                                Goods goods = new Goods();
                                goods.setId(data.getId());
                                goods.setSize(1);
                                goods.setUrls(LoginDao.user.getUrl_scale());
                                goods.setUserName(LoginDao.user.getName());
                                data.setGoodses(goods);
                            }
                        }

                        // The label shows the new count followed by "次点赞" (likes).
                        number.setText(data.getGoodses().getSize() + "次点赞");


                        mac.get().circles.add(position, data);

                        break;
                    case 2:
                        ToastUtil.showToast(mac.get().getContext(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get().getContext(), R.string.data_error, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    /**
     * Fetches a share link for one post and opens the share board. It returns ShareDao.getShare's
     * code, 2 or 3, and on code 0 the link is read from ShareDao.url.
     */
    private static class GetShareUrl extends AsyncTask<String, Integer, Integer>{
        private WeakReference<InterestCircle> mac;

        private IntCircle intCircle;

        GetShareUrl(InterestCircle interestCircle, IntCircle intCircle) {
            this.mac  = new WeakReference<InterestCircle>(interestCircle);
            this.intCircle = intCircle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown before the request starts and hidden in onPostExecute only if
            // the task was not cancelled.
            mac.get().wd.startAnimate();
            mac.get().wd.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                return ShareDao.getShare(intCircle.getId(), "community");
            } catch (IOException e) {
                return 2;
            } catch (JSONException e) {
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()){
                mac.get().wd.stopAnimate();
                mac.get().wd.dismiss();

                switch (integer){
                    case 0:
                        UMWeb web = new UMWeb(ShareDao.url);
                        // The title is the author followed by "发表了一条动态" (posted an update), and
                        // the description is the post text.
                        web.setTitle(intCircle.getAuthor()+"发表了一条动态");
                        web.setDescription(intCircle.getContent());

                        // The thumbnail is the first of the ";"-separated image urls, or the app
                        // icon when the post has no images.
                        if (intCircle.getUrl() == null || intCircle.getUrl().isEmpty()){
                            web.setThumb(new UMImage(mac.get().getContext(), R.mipmap.app_icon));
                        }else {
                            web.setThumb(new UMImage(mac.get().getContext(), intCircle.getUrl().split(";")[0]));
                        }

                        mac.get().mshareaction = new ShareAction(mac.get().getActivity()).withMedia(web)
                                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                                .setCallback(new YMShareListener());

                        // The board opens with the config created once in initShare. The callbacks
                        // report the outcome through YMShareListener.
                        mac.get().mshareaction.open(mac.get().sbc);

                        break;
                    case 2:
                        ToastUtil.showToast(mac.get().getContext(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get().getContext(), R.string.data_error, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }

        /**
         * Toasts the outcome of a share for each target using the application context, not the
         * fragment's. Errors are also logged with the throwable's message.
         */
        private class YMShareListener implements UMShareListener {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(BabyInPalmApplication.getContext(), share_media + " 分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(BabyInPalmApplication.getContext(), share_media + " 分享失败", Toast.LENGTH_SHORT).show();
                if (throwable != null) {
                    Log.d("throw", "throw:" + throwable.getMessage());
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(BabyInPalmApplication.getContext(), share_media + " 分享取消", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
