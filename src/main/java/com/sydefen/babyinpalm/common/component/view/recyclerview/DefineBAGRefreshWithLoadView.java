package com.sydefen.babyinpalm.common.component.view.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

/**
 * The message board's refresh header and "more" footer: the header shows the refreshing text (not on
 * the first load of the page), the footer a turning picture and its text while more is loading.
 */
public class DefineBAGRefreshWithLoadView extends BGARefreshViewHolder {
    private final TextView header;
    private final LinearLayout footer;
    private final ImageView footerImg;
    private final TextView footerText;
    private String refreshingText = "";
    private String pullDownRefreshText = "";
    private boolean init;

    public DefineBAGRefreshWithLoadView(Context context, boolean isLoadingMoreEnabled, boolean isRefreshEnabled) {
        super(context, isLoadingMoreEnabled);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(View.GONE);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerImg = new ImageView(context);
        footerImg.setImageResource(R.mipmap.app_icon);
        footerText = new TextView(context);
        footer.addView(footerImg, new LinearLayout.LayoutParams(48, 48));
        footer.addView(footerText);
    }

    /** True while the page is just entered: its first refresh shows no header. */
    public void setInit(boolean init) {
        this.init = init;
    }

    public void updateLoadingMoreText(String text) {
        footerText.setText(text);
    }

    public void setRefreshingText(String text) {
        refreshingText = text;
    }

    public void setPullDownRefreshText(String text) {
        pullDownRefreshText = text;
        header.setText(text);
    }

    /** The pull gesture here has no separate "release to refresh" state, so this text is not shown. */
    public void setReleaseRefreshText(String text) {
    }

    public void hideLoadingMoreImg() {
        footerImg.clearAnimation();
        footerImg.setVisibility(View.GONE);
    }

    public void showLoadingMoreImg() {
        footerImg.setVisibility(View.VISIBLE);
    }

    @Override
    public View getRefreshHeaderView() {
        return header;
    }

    @Override
    public View getLoadMoreFooterView() {
        return footer;
    }

    @Override
    public void changeToRefreshing() {
        header.setText(refreshingText);
        header.setVisibility(init ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onEndRefreshing() {
        header.setText(pullDownRefreshText);
        header.setVisibility(View.GONE);
        init = false;
    }

    @Override
    public void changeToLoadingMore() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        footerImg.startAnimation(rotate);
    }

    @Override
    public void onEndLoadingMore() {
        footerImg.clearAnimation();
    }
}
