// Stand-in for LFRecyclerView (me.leefeng, not served here): a RecyclerView in a SwipeRefreshLayout with a
// text that shows when the list is empty; pull to refresh, and load more at the end when it is on.
package me.leefeng.lfrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LFRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout refresh;
    private final RecyclerView list;
    private final TextView empty;
    private LFRecyclerViewListener listener;
    private boolean loadMore = true, autoLoadMore = true, noDataShow;

    public interface LFRecyclerViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public LFRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh = new SwipeRefreshLayout(context);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        refresh.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        empty = new TextView(context);
        empty.setGravity(Gravity.CENTER);
        empty.setText("暂无数据");
        empty.setVisibility(GONE);
        addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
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
                if (loadMore && autoLoadMore && listener != null && dy > 0 && !view.canScrollVertically(1)) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setLFRecyclerViewListener(LFRecyclerViewListener listener) {
        this.listener = listener;
    }

    public void setRefresh(boolean enable) {
        refresh.setEnabled(enable);
    }

    public void setLoadMore(boolean enable) {
        loadMore = enable;
    }

    public void setAutoLoadMore(boolean enable) {
        autoLoadMore = enable;
    }

    /** Shows the "no data" text while the list is empty. */
    public void setNoDateShow() {
        noDataShow = true;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        list.setAdapter(adapter);
        showEmpty();
    }

    /** Ends the refresh animation; the boolean tells whether it succeeded. */
    public void stopRefresh(boolean success) {
        refresh.setRefreshing(false);
        showEmpty();
    }

    private void showEmpty() {
        RecyclerView.Adapter adapter = list.getAdapter();
        empty.setVisibility(noDataShow && (adapter == null || adapter.getItemCount() == 0) ? VISIBLE : GONE);
    }
}
