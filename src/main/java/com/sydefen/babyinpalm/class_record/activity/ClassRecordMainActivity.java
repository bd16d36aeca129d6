/*
 * Hosts a two-tab pager for class records, with the ClassRecordDataFragment from getInstance(2) at
 * position 0 and the ClassRecordFragment at position 1, and the TabLayout titles bound to the
 * pager. An add button opens ActivityAddData with type 2 under request code ADD; when that screen
 * returns OK with a true refresh extra, the data fragment is made to reload. The add button is
 * hidden for one user role and fades out as the pager moves to the second tab. onCreate must
 * inflate the layout and run initView before initData, since initData uses the views found there.
 */
package com.sydefen.babyinpalm.class_record.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.class_record.fragment.ClassRecordDataFragment;
import com.sydefen.babyinpalm.class_record.fragment.ClassRecordFragment;
import com.sydefen.babyinpalm.common.actitity.ActivityAddData;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.dao.LoginDao;

public class ClassRecordMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ImageView class_record_back;
    private TabLayout class_record_tablayout;
    private ImageView class_record_add;
    private ViewPager class_record_viewpager;
    /**
     * Request code that onActivityResult checks to recognise results coming back from the add
     * screen.
     */
    private static int ADD = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        initView();
        initData();
    }

    private void initData() {
        class_record_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // onActivityResult reaches the feed page by calling getInstance(2) again, so its
                // refresh affects the visible page only if that call returns this same fragment.
                return position == 1 ? ClassRecordFragment.getInstance() : position == 0 ? ClassRecordDataFragment.getInstance(2) : null;
            }

            @Override
            public int getCount() {
                // Must match the positions handled in getItem and getPageTitle, where any other
                // position yields null.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 1 ? "课程" : position == 0 ? "动态" : null;
            }
        });

        // Tabs are built from getPageTitle, so this must run after the adapter is set.
        class_record_tablayout.setupWithViewPager(class_record_viewpager);
        class_record_viewpager.addOnPageChangeListener(this);
        // For this role the button is GONE; onPageScrolled still sets its alpha, but it stays
        // hidden.
        if (LoginDao.user.getRole().equals("家长")) {
            class_record_add.setVisibility(View.GONE);
        }
    }

    private void initView() {
        class_record_back = (ImageView) findViewById(R.id.class_record_back);
        class_record_tablayout = (TabLayout) findViewById(R.id.class_record_tablayout);
        class_record_add = (ImageView) findViewById(R.id.class_record_add);
        class_record_viewpager = (ViewPager) findViewById(R.id.class_record_viewpager);
        // Both clicks are routed to this activity's onClick, which lets BaseActivity see the view
        // first.
        class_record_back.setOnClickListener(this);
        class_record_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {

            case R.id.class_record_add:
                intent = new Intent(this, ActivityAddData.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, ADD);
                break;

            case R.id.class_record_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Alpha follows the drag: at position 0 with offset 0.25 the button is at 0.75, reaching 0
        // as page 1 settles, and while page 1 is the current position it is forced to 0.
        class_record_add.setAlpha(1 - positionOffset);
        if (position == 1) {
            class_record_add.setAlpha(0);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // passes the detail's result on to the feed fragment
        // Other request codes and cancelled results are left to the super call only.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD) {
            boolean refresh = data.getBooleanExtra("refresh", false);
            if (refresh) {
                // Turns on the list's refresh indicator before reloading the data.
                ClassRecordDataFragment.getInstance(2).mRecyclerView.setRefresh(true);
                ClassRecordDataFragment.getInstance(2).onRefresh();
            }
        }
    }
}
