/*
 * ViewPager adapter whose pages are the caller's own View objects, and each view also serves as
 * its page's key. instantiateItem adds the view to the pager, and destroyItem removes it.
 */
package com.sydefen.babyinpalm.common.component.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览页: one page per view of the list. Pages removed from the list go away on notifyDataSetChanged.
 */
public class ImageListPageAdapter extends PagerAdapter {
    private List<View> mViewList;

    public ImageListPageAdapter(List<View> views) {
        mViewList = views;
    }

    @Override
    public int getCount() {
        return mViewList != null ? mViewList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so the test is identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // A view can have only one parent, and addView would throw if it were still attached
        // elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // With this, every page is torn down and rebuilt on each notifyDataSetChanged, not only
        // the removed ones.
        return POSITION_NONE;
    }
}
