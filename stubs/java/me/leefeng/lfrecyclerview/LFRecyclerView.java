// Stand-in for LFRecyclerView (me.leefeng:lfrecyclerview, not served here): a vertical list that refreshes when pulled
// down, asks for more at its end when told to, and says so when it has nothing to show.
package me.leefeng.lfrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LFRecyclerView extends SwipeRefreshLayout {
    public interface LFRecyclerViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView list;
    private final TextView empty;
    private LFRecyclerViewListener listener;
    private boolean loadMore = true, autoLoadMore = true, noDataShow, loading;

    public LFRecyclerView(Context context) {
        this(context, null);
    }

    public LFRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout frame = new FrameLayout(context);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        empty = new TextView(context);
        empty.setGravity(Gravity.CENTER);
        empty.setText("暂无数据");
        empty.setVisibility(View.GONE);
        frame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return list.canScrollVertically(-1);
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (loadMore && autoLoadMore && !loading && dy > 0 && !view.canScrollVertically(1) && listener != null) {
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    /** Whether a pull down refreshes the list. */
    public void setRefresh(boolean refresh) {
        setEnabled(refresh);
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setLFRecyclerViewListener(LFRecyclerViewListener listener) {
        this.listener = listener;
    }

    /** Shows "暂无数据" while the list is empty. */
    public void setNoDateShow() {
        noDataShow = true;
        showEmpty();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        list.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmpty();
            }
        });
        showEmpty();
    }

    /** Ends a refresh or a load, whether it brought data or not. */
    public void stopRefresh(boolean success) {
        setRefreshing(false);
        loading = false;
        showEmpty();
    }

    private void showEmpty() {
        RecyclerView.Adapter adapter = list.getAdapter();
        empty.setVisibility(noDataShow && (adapter == null || adapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
    }
}
