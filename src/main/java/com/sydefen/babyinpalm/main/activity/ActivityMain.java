package com.sydefen.babyinpalm.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;

/**
 * The main screen: the user's name and picture, the push messages, and the way to each part of the app.
 */
public class ActivityMain extends BaseActivity {
    private TextView main_user_name;
    private ImageView main_user_image;
    private TextView main_message;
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
        registerReceiver(messageReceiver, new IntentFilter("com.message"));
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
    protected void onDestroy() {
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
