// Stand-in for bga-refreshlayout (not served here): what the refresh layout asks of its header and footer.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.View;

public abstract class BGARefreshViewHolder {
    protected final Context mContext;

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
    }

    public abstract View getRefreshHeaderView();

    public abstract View getLoadMoreFooterView();

    public abstract void changeToRefreshing();

    public abstract void onEndRefreshing();

    public abstract void changeToLoadingMore();

    public abstract void onEndLoadingMore();
}
