// Stand-in for bga-refreshlayout (not served here): a pull-to-refresh list holder. Pulling down (or
// beginRefreshing) asks the delegate to refresh; scrolling to the end of its list asks it for more.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class BGARefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    private BGARefreshLayoutDelegate delegate;
    private BGARefreshViewHolder holder;
    private boolean loadingMore;

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder holder) {
        this.holder = holder;
        for (int i = 0; i < getChildCount(); i++) {
            // Only ListView children get the header, footer and end-of-list loading here; the real
            // library also handles other content views, such as RecyclerView and ScrollView.
            if (getChildAt(i) instanceof ListView) {
                ListView list = (ListView) getChildAt(i);
                list.addHeaderView(holder.getRefreshHeaderView(), null, false);
                list.addFooterView(holder.getLoadMoreFooterView(), null, false);
                list.setOnScrollListener(this);
            }
        }
    }

    public void beginRefreshing() {
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        holder.changeToRefreshing();
        delegate.onBGARefreshLayoutBeginRefreshing(this);
    }

    public void endRefreshing() {
        setRefreshing(false);
        holder.onEndRefreshing();
    }

    public void endLoadingMore() {
        loadingMore = false;
        holder.onEndLoadingMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !loadingMore && !isRefreshing()
                && view.getLastVisiblePosition() == view.getCount() - 1
                && delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            loadingMore = true;
            holder.changeToLoadingMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
