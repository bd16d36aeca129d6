package com.sydefen.babyinpalm.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.main.fragment.YuerPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the user's name and picture, the push messages, an entry to each part of the app,
 * and the tab pages below.
 */
public class ActivityMain extends BaseActivity {
    private TextView main_user_name;
    private ImageView main_user_image;
    private TextView main_message;
    private final List<Fragment> pages = new ArrayList<>();
    private Fragment shown;
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            main_message.setText(intent.getStringExtra("lc"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_user_name = (TextView) findViewById(R.id.main_user_name);
        main_user_image = (ImageView) findViewById(R.id.main_user_image);
        main_message = (TextView) findViewById(R.id.main_message);
        TabLayout tabs = (TabLayout) findViewById(R.id.main_tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        addPage(tabs, YuerPageFragment.getInstance(), "育儿");
        registerReceiver(messageReceiver, new IntentFilter("com.message"));
    }

    /** Adds a tab page; the fragments keep their own instance, so they are added by reference. */
    private void addPage(TabLayout tabs, Fragment page, String title) {
        pages.add(page);
        tabs.addTab(tabs.newTab().setText(title));
    }

    /** Shows one page and hides the one shown before, telling both whether they are seen. */
    private void showPage(int position) {
        Fragment page = pages.get(position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shown != null) {
            transaction.hide(shown);
            shown.setUserVisibleHint(false);
        }
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(R.id.main_content, page);
        }
        transaction.commitNow();
        page.setUserVisibleHint(true);
        shown = page;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BabyInPalmApplication.getToken().isEmpty()) {
            main_user_name.setText(R.string.visitor);
            main_user_image.setImageResource(R.mipmap.app_icon);
        } else {
            main_user_name.setText(LoginDao.user.getName());
            main_user_image.setTag(LoginDao.user.getUrl_scale());
            BabyInPalmApplication.getImageLoader().loadNetworkImage(main_user_image, LoginDao.user.getUrl_scale());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
