/*
 * Shows three fixed child pages, music, video and article, switched by a ViewPager with matching
 * TabLayout tabs. onCreateView inflates the layout, then initView finds and links the views and
 * initData attaches the adapter. initData relies on mViewPager already being set, so that order is
 * required. Child pages come from their own getInstance calls, so the same page objects are reused
 * each time the adapter asks for them.
 */
package com.sydefen.babyinpalm.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.main.fragment.yuerpage.fragment.ArticleFragment;
import com.sydefen.babyinpalm.main.fragment.yuerpage.fragment.MusicFragment;
import com.sydefen.babyinpalm.main.fragment.yuerpage.fragment.VideoFragment;

public class YuerPageFragment extends Fragment {


    /**
     * Shared instance created on the first getInstance call; later calls return it unchanged.
     */
    private static YuerPageFragment instance = null;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    public static YuerPageFragment getInstance() {

        if (instance == null)
            instance = new YuerPageFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layoutView = inflater.inflate(R.layout.music_classify_layout, container, false);
        initView(layoutView);
        initData();
        return layoutView;
    }


    private void initView(View layoutView) {

        mTabLayout = (TabLayout) layoutView.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) layoutView.findViewById(R.id.viewPager);
        //装点tabLayout
        mTabLayout.setupWithViewPager(mViewPager);

        // A limit of 3 covers both other pages of the three, so once created no page is dropped
        // when swiping between them.
        mViewPager.setOffscreenPageLimit(3);
    }

    private void initData() {
        // Anonymous adapter on the child fragment manager, since the pages are nested inside this
        // fragment.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment page = null;
                switch (position) {
                    case 0:
                        page = MusicFragment.getInstance();
                        break;
                    case 1:
                        page = VideoFragment.getInstance();
                        break;
                    case 2:
                        page = ArticleFragment.getInstance();
                        break;
                }

                return page;
            }

            @Override
            public int getCount() {
                // Fixed at three, which keeps the positions given to getItem and getPageTitle
                // within their 0 to 2 cases, so their null defaults are not reached by the pager.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String s = null;
                switch (position) {
                    case 0:
                        s = "宝宝听听";
                        break;
                    case 1:
                        s = "宝宝看看";
                        break;
                    case 2:
                        s = "育儿知识";
                        break;
                }
                return s;
            }
        });

    }

}
