/*
 * Shows the signed-in user's own circle header (avatar, name, topic summary) above a list of
 * circles, and lets the user join, leave or open circles. Loading starts from setUserVisibleHint
 * through initData. initData runs MyCircleAsync for the header and CircleListAsync for the list as
 * separate AsyncTasks, and JoinInAndOutAsync runs once per join or leave. The tasks share state
 * through static CircleDao fields (mcircle, circles, bookmcircles) and reach the fragment's views
 * through a WeakReference. Each task maps an IOException to status 2 and a JSONException to 3,
 * treats 0 as success, and switches on the status on the UI thread in onPostExecute.
 */
package com.sydefen.babyinpalm.main.fragment.community.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.GetDefaultImg;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.community.activity.SomeOneActivity;
import com.sydefen.babyinpalm.main.fragment.community.adapter.CircleAdapter;
import com.sydefen.babyinpalm.main.fragment.community.dao.CircleDao;
import com.sydefen.babyinpalm.main.fragment.community.entity.Circle;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.StickyCircleDecoration;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Acts as its own click listener for the avatar and the button beside it, and both open the same
 * page.
 */
public class MyCircle extends Fragment implements View.OnClickListener {
    private static final String TAG = "MyCircle";
    /**
     * Inflated once and returned again by later onCreateView calls, so the fragment keeps a single
     * view tree.
     */
    private View view;
    private ImageView mcircle_icon;
    private TextView mcircle_name;
    private TextView mcircle_ctopic;
    private TextView mcircle_btn;
    private RecyclerView mcircle_rv;
    /**
     * Set by getInstance, so every caller shares one fragment object and all of its fields,
     * including the cached view.
     */
    private static MyCircle myCircle;
    private LinearLayout mycircle_empty;
    private ProgressBar mcircle_empty_pb;
    private TextView mcircle_empty_text;
    //点击刷新spanbuilder
    private SpannableStringBuilder stringBuilder;
    private CircleAdapter circleAdapter;
    /**
     * Replaced with a new builder on each long press, and used only to show the unsubscribe
     * dialog.
     */
    private AlertDialog.Builder builder;
    //是否是添加进去后的刷新data
    private boolean onclickAdd = false;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static MyCircle getInstance() {
        if (myCircle == null) {
            myCircle = new MyCircle();
        }
        return myCircle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mycircle, container, false);
        }
        // initView runs on every call, even with a cached view, so the fields and click listeners
        // are bound again to the same views each time.
        initView(view);
        // Header fields are filled only when a token exists, and for a guest initData sets them
        // instead.
        if (!BabyInPalmApplication.getToken().isEmpty()) {
            // An empty URL and the literal text "null" both mean no avatar, so a built-in parent
            // image is chosen from the string form of the name's hash code.
            if (LoginDao.user.getUrl_scale().isEmpty() || LoginDao.user.getUrl_scale().equals("null")) {
                mcircle_icon.setImageResource(GetDefaultImg.GetParent("" + LoginDao.user.getName().hashCode()));
            } else {
                mcircle_icon.setTag(LoginDao.user.getUrl_scale());
                BabyInPalmApplication.getImageLoader().loadNetworkImage(mcircle_icon, LoginDao.user.getUrl_scale());
            }
            mcircle_name.setText(LoginDao.user.getName());
        }
        return view;
    }

    /**
     * Lets other code force a reload at the next visible-time check in setUserVisibleHint, which
     * clears the flag again once that reload has started.
     */
    public void setOnclickAdd(boolean onclickAdd) {
        this.onclickAdd = onclickAdd;
    }

    /**
     * Loading is driven from here rather than from onCreateView, so data is fetched when the page
     * becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Loads only on the first visible time, when no header circle exists yet, when it is
            // another user's (a new login in the same process), or after setOnclickAdd(true). The
            // flag is cleared so later visits do not reload again.
            if (CircleDao.mcircle == null || onclickAdd || !CircleDao.mcircle.getId().equals(LoginDao.user.getId())) {
                initData();
                onclickAdd = false;
            }
        }
    }

    /**
     * Needs the views bound by initView, because the guest branch and CircleListAsync.onPreExecute
     * both touch them directly.
     */
    private void initData() {
        // A non-empty token means signed in. Each load then gets its own new cached thread pool,
        // so the header and list requests run in parallel and may finish in either order.
        if (!BabyInPalmApplication.getToken().equals("")) {
            //获取我的圈子
            new MyCircleAsync(this).executeOnExecutor(Executors.newCachedThreadPool());
            //获取所有圈子的话题并展示
            new CircleListAsync(this).executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            //游客
            mcircle_rv.setVisibility(View.GONE);
            // Guests get neither the list nor the loading panel, only a sign-in prompt in the name
            // slot and an empty topic line.
            mycircle_empty.setVisibility(View.GONE);
            mcircle_name.setText("游客请登录");
            mcircle_ctopic.setText("");
        }
    }

    /**
     * Binds the header and list views and builds the reload text, and keeps no other state, so
     * calling it again only rebinds these fields.
     */
    private void initView(View view) {
        mcircle_icon = (ImageView) view.findViewById(R.id.mcircle_icon);
        mcircle_name = (TextView) view.findViewById(R.id.mcircle_name);
        mcircle_ctopic = (TextView) view.findViewById(R.id.mcircle_ctopic);
        mcircle_btn = (TextView) view.findViewById(R.id.mcircle_btn);
        mcircle_btn.setOnClickListener(this);
        mcircle_icon.setOnClickListener(this);

        mcircle_rv = (RecyclerView) view.findViewById(R.id.mcircle_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mcircle_rv.setLayoutManager(llm);

        mycircle_empty = (LinearLayout) view.findViewById(R.id.mycircle_empty);
        stringBuilder = new SpannableStringBuilder("网络不好,点击重新加载");
        // The clickable span covers characters 7 to 11, the last four of this eleven-character
        // text, so only the reload words react to taps. A tap calls initData, which starts both
        // loads again or shows the guest view when signed out.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.d(TAG, "点击重新加载");
                initData();
            }
        }, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mcircle_empty_pb = (ProgressBar) view.findViewById(R.id.mcircle_empty_pb);
        mcircle_empty_text = (TextView) view.findViewById(R.id.mcircle_empty_text);
    }

    @Override
    public void onClick(View v) {
        // Both ids open the personal page only when signed in and the header circle is loaded, and
        // before that a tap does nothing.
        switch (v.getId()) {
            case R.id.mcircle_btn:
                if (!BabyInPalmApplication.getToken().equals("") && CircleDao.mcircle != null) {
                    Intent intent = new Intent(getContext(), SomeOneActivity.class);
                    intent.putExtra("id", CircleDao.mcircle.getId());
                    intent.putExtra("icon", LoginDao.user.getUrl());
                    intent.putExtra("type", "personal");
                    getContext().startActivity(intent);
                }
                break;
            case R.id.mcircle_icon:
                if (!BabyInPalmApplication.getToken().equals("") && CircleDao.mcircle != null) {
                    Intent intent = new Intent(getContext(), SomeOneActivity.class);
                    intent.putExtra("id", CircleDao.mcircle.getId());
                    intent.putExtra("icon", LoginDao.user.getUrl());
                    intent.putExtra("type", "personal");
                    getContext().startActivity(intent);
                }
            default:
                break;
        }
    }

    //加入或退订此圈
    @SuppressLint("StaticFieldLeak")
    private static class JoinInAndOutAsync extends AsyncTask<String, Integer, Integer> {
        /**
         * Index the user tapped, which onPostExecute replaces with the index the circle has once
         * the request returns.
         */
        private int position;
        private WeakReference<MyCircle> myc;
        /**
         * "add" joins the circle, and onPostExecute treats any other value as leaving.
         */
        private String type;
        // the circle's id, sent in the request
        private String id;

        public JoinInAndOutAsync(MyCircle myCircle, int position, String type) {
            this.position = position;
            myc = new WeakReference<>(myCircle);
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int status;
            try {
                // Reading the header circle's topic count first ends the task with status 4 before
                // any request is sent when CircleDao.mcircle is null, because onPostExecute must
                // update that count.
                CircleDao.mcircle.getTopicNum();
                id = params[0];
                status = CircleDao.JoinInCircle(params[0], type);
            } catch (IOException e) {
                status = 2;
            } catch (JSONException e) {
                status = 3;
            } catch (NullPointerException e) {
                status = 4;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            switch (integer) {
                //成功后移动该圈子,并更新mycircle话题数量
                case 0:
                    // The list may have moved since the tap (another join or leave finished), so
                    // the circle is found again by its id.
                    for (int i = 0; i < CircleDao.circles.size(); i++) {
                        // The loop does not stop at the first match, so the last match wins. If
                        // nothing matches, the tapped index is used unchanged.
                        if (id.equals(CircleDao.circles.get(i).getId())) {
                            position = i;
                        }
                    }
                    // Joining the entry at index 3 of [X, A, B, C] gives [X, C, A, B], because
                    // index 0 keeps its entry and the joined circle goes right after it. Leaving
                    // moves the entry to the end instead.
                    if (type.equals("add")) {
                        // The entry is removed first, then reinserted, so the list size stays the
                        // same.
                        Circle circle = CircleDao.circles.remove(position);
                        // The new title moves the entry into another sticky group, because the
                        // list decoration groups rows by title.
                        circle.setTitle("我加入的兴趣圈");
                        //移动到"我的兴趣圈"下方
                        CircleDao.circles.add(1, circle);
                        // The topic count is stored as a string, so it is parsed, adjusted and
                        // stored back, and "5" becomes "6" on join.
                        CircleDao.mcircle.setTopicNum("" + (Integer.valueOf(CircleDao.mcircle.getTopicNum()) + 1));
                    } else {
                        Circle circle = CircleDao.circles.remove(position);
                        circle.setTitle("更多兴趣圈");
                        //移动到列表末尾
                        CircleDao.circles.add(circle);
                        // Leaving takes one off the same string count, so "6" goes back to "5".
                        CircleDao.mcircle.setTopicNum("" + (Integer.valueOf(CircleDao.mcircle.getTopicNum()) - 1));
                    }
                    // The whole list is redrawn because two positions changed, then the header
                    // line is rebuilt from the new count.
                    myc.get().circleAdapter.notifyDataSetChanged();
                    myc.get().mcircle_ctopic.setText(myc.get().getResources().getString(R.string.ctopic, CircleDao.mcircle.getTopicNum(), CircleDao.mcircle.getTopicsCom()));
                    break;
                case 2:
                    // Failure statuses only show a toast, and the list order and topic count stay
                    // as they were.
                    ToastUtil.showToast(myc.get().getContext(), R.string.net_error, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.showToast(myc.get().getContext(), R.string.data_error, Toast.LENGTH_SHORT);
                    break;
                case 4:
                    ToastUtil.showToast(myc.get().getContext(), "请稍后重试", Toast.LENGTH_SHORT);
                default:
                    break;
            }
        }
    }

    /**
     * Loads the list in two steps, the subscriber data first and then the topic circles. A loading
     * panel is shown meanwhile, and on failure its text turns into a reload link.
     */
    @SuppressLint("StaticFieldLeak")
    private static class CircleListAsync extends AsyncTask<String, Integer, Integer> {
        private WeakReference<MyCircle> mac;

        CircleListAsync(MyCircle mycircle) {
            mac = new WeakReference<>(mycircle);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The panel with its spinner replaces the list until a result arrives, and a success
            // swaps them back.
            mac.get().mycircle_empty.setVisibility(View.VISIBLE);
            mac.get().mcircle_empty_text.setText(R.string.getting);
            mac.get().mcircle_empty_pb.setVisibility(View.VISIBLE);
            mac.get().mcircle_rv.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int status;
            try {
                // Topics are fetched only after SubPerson returns 0. Any other SubPerson status
                // becomes 4, while TopicCircle's own status is returned as it is.
                status = CircleDao.SubPerson();
                if (status == 0) {
                    //刷新话题list
                    status = CircleDao.TopicCircle();
                } else {
                    status = 4;
                }

            } catch (IOException e) {
                status = 2;
            } catch (JSONException e) {
                status = 3;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            switch (integer) {
                case 0:
                    mac.get().mycircle_empty.setVisibility(View.GONE);
                    mac.get().mcircle_rv.setVisibility(View.VISIBLE);
                    // The adapter and the sticky decoration are created on the first success only.
                    // Later successes just notify the adapter, so the decoration is never added
                    // twice.
                    if (mac.get().circleAdapter == null) {
                        mac.get().circleAdapter = new CircleAdapter(mac.get().getContext(), CircleDao.circles, CircleDao.bookmcircles, new CircleAdapter.CirclerOnClickListener() {
                            @Override
                            public void JoinClick(int position) {
                                // The circle id is read at tap time and passed as the task's
                                // parameter, and the task finds the circle's current position by
                                // that id later.
                                new JoinInAndOutAsync(mac.get(), position, "add").executeOnExecutor(Executors.newCachedThreadPool(), CircleDao.circles.get(position).getId());
                            }

                            @Override
                            public void lookClick(int position) {
                                Circle circle = CircleDao.circles.get(position);
                                Intent intent = new Intent(mac.get().getContext(), SomeOneActivity.class);
                                intent.putExtra("id", circle.getId());
                                // Type "topic" opens the circle's own page, whereas the header
                                // taps open type "personal".
                                intent.putExtra("type", "topic");
                                mac.get().startActivity(intent);
                            }

                            @Override
                            public void LongClick(final int position) {
                                // The id sent is that of the circle named in the dialog, even if
                                // the list has moved while the dialog was open.
                                final Circle circle = CircleDao.circles.get(position);
                                mac.get().builder = new AlertDialog.Builder(mac.get().getContext());
                                mac.get().builder.setMessage("取消订阅" + circle.getName() + "吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //取消订阅
                                        new JoinInAndOutAsync(mac.get(), position, "reduce").executeOnExecutor(Executors.newCachedThreadPool(), circle.getId());
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            }
                        });
                        mac.get().mcircle_rv.setAdapter(mac.get().circleAdapter);
                        mac.get().mcircle_rv.addItemDecoration(new StickyCircleDecoration(new StickyCircleDecoration.DecorationBack() {
                            @Override
                            public String getGroundId(int position) {
                                //获取title
                                return CircleDao.circles.get(position).getTitle();
                            }
                        }));
                    } else {
                        mac.get().circleAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // On any failure the panel stays visible with the spinner hidden and the
                    // reload link as its text. LinkMovementMethod is what lets the ClickableSpan
                    // receive taps.
                    mac.get().mcircle_empty_pb.setVisibility(View.GONE);
                    mac.get().mcircle_empty_text.setText(mac.get().stringBuilder);
                    mac.get().mcircle_empty_text.setMovementMethod(LinkMovementMethod.getInstance());
                    ToastUtil.showToast(mac.get().getContext(), R.string.net_error, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    mac.get().mcircle_empty_pb.setVisibility(View.GONE);
                    mac.get().mcircle_empty_text.setText(mac.get().stringBuilder);
                    mac.get().mcircle_empty_text.setMovementMethod(LinkMovementMethod.getInstance());
                    ToastUtil.showToast(mac.get().getContext(), R.string.data_error, Toast.LENGTH_SHORT);
                    break;
                // Status 4 here means the SubPerson step failed, so the topic request was never
                // made.
                case 4:
                    mac.get().mcircle_empty_pb.setVisibility(View.GONE);
                    mac.get().mcircle_empty_text.setText(mac.get().stringBuilder);
                    mac.get().mcircle_empty_text.setMovementMethod(LinkMovementMethod.getInstance());
                    ToastUtil.showToast(mac.get().getContext(), "获取订阅用户失败", Toast.LENGTH_SHORT);
                default:
                    break;
            }
        }
    }

    /**
     * Loads the user's own circle and fills the header's topic summary line from
     * CircleDao.mcircle.
     */
    @SuppressLint("StaticFieldLeak")
    private static class MyCircleAsync extends AsyncTask<String, Integer, Integer> {
        private WeakReference<MyCircle> mac;

        MyCircleAsync(MyCircle mycircle) {
            mac = new WeakReference<>(mycircle);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int status;
            try {
                // Returns MyCircleDao's status as it is, so codes other than 0, 2 and 3 fall to
                // default and change nothing.
                status = CircleDao.MyCircleDao();
            } catch (IOException e) {
                status = 2;
            } catch (JSONException e) {
                status = 3;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            switch (integer) {
                // Status 0 reads CircleDao.mcircle, so MyCircleDao must have set it. The ctopic
                // string resource takes the topic count and getTopicsCom as its two format
                // arguments.
                case 0:
                    //设置头部数据
                    String ctopic = mac.get().getResources().getString(R.string.ctopic, CircleDao.mcircle.getTopicNum(), CircleDao.mcircle.getTopicsCom());
                    mac.get().mcircle_ctopic.setText(ctopic);
                    break;
                case 2:
                    // Errors only show a toast and the header keeps its previous text. The next
                    // visible-time check retries while CircleDao.mcircle is still null.
                    ToastUtil.showToast(mac.get().getContext(), R.string.net_error, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.showToast(mac.get().getContext(), R.string.data_error, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }
}
