/*
 * Shows a community screen of up to two tabbed pages, an interest circle and the user's own
 * circle, in a ViewPager linked to a TabLayout. onCreateView builds the pager through initView.
 * The page count is read from the application token, so onHiddenChanged rebuilds the adapter each
 * time the fragment is shown again. The add button opens ActivityAddData for a result, and a
 * returned refresh flag is passed on to both page singletons. The views set in initView must exist
 * before onHiddenChanged or onDestroyView use them.
 */
package com.sydefen.babyinpalm.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityAddData;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.community.fragment.InterestCircle;
import com.sydefen.babyinpalm.main.fragment.community.fragment.MyCircle;

/**
 * 作用 : 社群页面
 */

public class CommunityFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled lazily by getInstance and then shared, so every caller gets the same fragment object.
     */
    public static CommunityFragment communityFragment;
    private TabLayout community_tablayout;
    private ViewPager community_viewpage;
    /**
     * Request code sent with the add page; onActivityResult acts only when this same value comes
     * back.
     */
    private final int ADD = 7;//添加社群的跳转标识

    public static CommunityFragment getInstance() {
        if (communityFragment == null) {
            communityFragment = new CommunityFragment();
        }
        return communityFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_page_layout, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        community_tablayout = (TabLayout) view.findViewById(R.id.community_tablayout);
        view.findViewById(R.id.community_add).setOnClickListener(this);
        //兴趣圈
        community_viewpage = (ViewPager) view.findViewById(R.id.community_viewpage);
        // Pages go through the child fragment manager because they are nested inside this
        // fragment.
        community_viewpage.setAdapter(new TalkPageAdapter(getChildFragmentManager()));
        community_tablayout.setupWithViewPager(community_viewpage);
        // With at most two pages, a limit of one keeps the other page alive while either one is
        // shown.
        community_viewpage.setOffscreenPageLimit(1);
    }

    private class TalkPageAdapter extends FragmentPagerAdapter {

        public TalkPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are shared singletons; getCount keeps the position at 0 or 1, so the pager
            // does not request the null branch.
            return position == 0 ? InterestCircle.getInstance() : position == 1 ? MyCircle.getInstance() : null;
        }

        @Override
        public int getCount() {
            // An empty token yields one page, so only the 兴趣圈 tab appears; any other token yields
            // both tabs.
            return BabyInPalmApplication.getToken().equals("") ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "兴趣圈" : position == 1 ? "我的圈" : super.getPageTitle(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.community_add://跳转添加页面
                // With an empty token the visitor toast is shown and the add page is not opened.
                if (BabyInPalmApplication.getToken().equals("")) {
                    ToastUtil.showToast(getContext(), R.string.vistor_tp1, Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(getContext(), ActivityAddData.class);
                intent.putExtra("type", 10);
                startActivityForResult(intent, ADD);

                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //登录或注销后重复加载一下: the page count follows the token
        if (!hidden) {
            // A fresh adapter makes the pager call getCount again, so the tab count matches the
            // current token; relinking the TabLayout rebuilds its tabs from that adapter.
            community_viewpage.setAdapter(new TalkPageAdapter(getChildFragmentManager()));
            community_tablayout.setupWithViewPager(community_viewpage);
        }

    }

    @Override
    public void onDestroyView() {
        //取消绑定
        community_viewpage.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result code and the request code must match, so results from other requests are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD) {
            //添加页面返回刷新信息
            boolean refresh = data.getBooleanExtra("refresh", false);
            if (refresh) {
                // The refresh reaches both singletons whether or not they are on screen.
                InterestCircle.getInstance().RefreshOnResult();
                MyCircle.getInstance().setOnclickAdd(true);
            }
        }
    }
}
