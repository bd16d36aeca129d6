package com.sydefen.babyinpalm.common.actitity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sydefen.babyinpalm.common.util.ActivityCollectorUtil;

/**
 * Base of the screens that host fragments without an action bar; kept in ActivityCollectorUtil.activities.
 */
public class BaseFragmentActivity extends FragmentActivity {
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
}
