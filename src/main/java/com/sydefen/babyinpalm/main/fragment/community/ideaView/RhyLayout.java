/*
 * A FrameLayout that inflates a pull-to-refresh ListView with a footer row and sends three events
 * to one RhyListener: a pull-down refresh, reaching the last row during a scroll, and a touch that
 * arrives while the list is at its top. The flag isLoadMore lets onScroll call onLoadMore only
 * once, and it stays off until the caller calls setLoadMore(true) after loading. The footer's
 * progress bar and text are switched by hasMore and noMore. The listener is used directly by
 * onRefresh, onScroll and onInterceptTouchEvent, so setRhyListener must be called before the view
 * can get refreshes, scrolls or touches.
 */
package com.sydefen.babyinpalm.main.fragment.community.ideaView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.util.LogUtil;

public class RhyLayout extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private static final String TAG = "RhyLayout";
    private SwipeRefreshLayout srl;
    private ListView listView;

    /**
     * Starts true and is cleared in onScroll at the moment onLoadMore fires; only setLoadMore
     * turns it back on, so each re-arming allows one load-more call.
     */
    private boolean isLoadMore = true;//是否可以继续加载
    /**
     * True while the list is in any non-idle scroll state, so onScroll starts a load only during a
     * real scroll and not when it reports positions while the list is idle.
     */
    private boolean isScroll = false;

    private TextView emptyView;

    private TextView rhy_text;
    private ProgressBar rhy_pb;

    private View footView;//上拉加载的布局

    private boolean isdown = false;

    public RhyLayout(Context context) {
        super(context);
        init(context);
    }

    public RhyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public RhyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent and then added as the only child of this FrameLayout; the
        // SwipeRefreshLayout and the ListView are looked up inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.rhy_layout, null);
        this.addView(view);

        srl = (SwipeRefreshLayout) view.findViewById(R.id.rhy_refresh);
        listView = (ListView) view.findViewById(R.id.rhy_listview);

        srl.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        srl.setColorSchemeResources(R.color.colorAccent, R.color.blue, R.color.green_text);


        // The footer is added in init, before any adapter is set. hasMore and noMore later change
        // the progress bar and text inside it.
        footView = View.inflate(context, R.layout.footer_idea, null);

        rhy_pb = (ProgressBar) footView.findViewById(R.id.load_more_progress);
        rhy_text = (TextView) footView.findViewById(R.id.load_more_text);

        listView.addFooterView(footView);

        emptyView = (TextView) view.findViewById(R.id.rhy_empty);
        // Left blank until setEmptyView supplies text; the ListView shows this view in place of
        // rows when its adapter is empty.
        emptyView.setText("");
        listView.setEmptyView(emptyView);
    }

    public void setOnItemListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setHeaderView(View view) {
        listView.addHeaderView(view);
    }

    public void noDivider() {
        // A ColorDrawable of color 0 is fully transparent, so divider lines are no longer visible.
        listView.setDivider(new ColorDrawable(0));
    }

    public void setDividerHeight(int h) {
        listView.setDividerHeight(h);
    }

    @Override
    public void onRefresh() {
        //当发生刷新的时候走这个
        listener.onRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            isScroll = false;
        } else {
            isScroll = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts headers and the footer, so with 10 rows plus the footer the total
        // is 11, and the check passes only once position 10, the footer, is the last visible one
        // during a scroll.
        if (listView.getLastVisiblePosition() == totalItemCount - 1 && totalItemCount != 0 && isLoadMore && isScroll) {
            isLoadMore = false;
            LogUtil.d(TAG, "加载更多");
            listener.onLoadMore();
        }
    }

    /**
     * Called by the owner after a load finishes to allow the next onLoadMore; passing false stops
     * further load-more calls.
     */
    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    /**
     * 没有更多数据
     *
     * @param msg
     */
    public void noMore(CharSequence msg) {
        // Hides the spinner and puts the given message in the footer; hasMore restores the spinner
        // and the default text.
        rhy_pb.setVisibility(View.GONE);
        rhy_text.setText(msg);
    }

    /**
     * @param enable true为使能下滑刷新,false为不使能下滑刷新
     */
    public void canRefresh(boolean enable) {
        srl.setEnabled(enable);

    }

    public void hasMore() {
        rhy_pb.setVisibility(View.VISIBLE);
        rhy_text.setText("加载更多");
    }

    /**
     * 设置没有数据时显示的文字
     *
     * @param text
     */
    public void setEmptyView(CharSequence text) {

        emptyView.setText(text);

    }

    /**
     * 为false时移除底部布局
     *
     * @param visible
     */
    public void setFootViewVisible(boolean visible) {
        // Only removes the footer; passing true does nothing and does not add the footer back.
        if (!visible) {
            listView.removeFooterView(footView);
        }
    }

    /**
     * 设置刷新状态
     *
     * @param refreshing
     */
    public void setRefresh(boolean refreshing) {
        srl.setRefreshing(refreshing);
    }

    /**
     * 设置适配器
     *
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {

        listView.setAdapter(adapter);

    }

    private RhyListener listener;

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setRhyListener(RhyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // At the top of the list the listener decides whether this layout takes the gesture;
        // returning true takes the following touch events away from the list and the
        // SwipeRefreshLayout, and in any other position the children always get them.
        if (isListViewTop()) {
            return listener.TouchEven(ev);
        } else {
            return false;
        }
    }

    /**
     * 判断listview是否到顶部
     * firstVisibleItem=0:代表顶部
     */
    public boolean isListViewTop() {
        // True only when adapter position 0, which includes any header, is visible and its top
        // edge is at y 0; a first row scrolled to top -5, or a list with no children, gives false.
        boolean isTop = false;
        // 获取listview的第一个可见item的索引，或值为0代表listview到顶部
        if (listView.getFirstVisiblePosition() == 0) {
            // 获取listview顶部item视图
            View mFirstItem = listView.getChildAt(0);
            // 判断item在listview中的y轴坐标是否到0
            if (mFirstItem != null && mFirstItem.getTop() == 0) {
                isTop = true;
            }
        }
        return isTop;
    }

    /**
     * TouchEven is called from onInterceptTouchEvent, and its return value decides whether this
     * layout intercepts the touch.
     */
    public interface RhyListener {
        //刷新
        void onRefresh();

        //加载更多
        void onLoadMore();

        boolean TouchEven(MotionEvent ev);
    }
}
