package com.sydefen.babyinpalm.common.actitity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sydefen.babyinpalm.common.util.ActivityCollectorUtil;

/**
 * Base of the app's screens: each one is kept in ActivityCollectorUtil.activities while it lives.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /** The screen's log tag. */
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
