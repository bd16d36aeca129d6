/*
 * Shows a record selection screen whose two rows open ActivityShowRecordAnalyse with an int extra
 * "type": 0 from baby_record and 1 from tea_record. The tea_record row only acts when the
 * logged-in role is 园长; for any other role the click does nothing. The header back arrow and the
 * system back key both start ActivityMain and finish this screen.
 */
package com.sydefen.babyinpalm.main.fragment.record.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.record.activity.ActivityShowRecordAnalyse;

public class RecordSelectActivity extends BaseActivity {
    private UsualHeaderLayout school_record_top;
    private LinearLayout baby_record;
    private LinearLayout tea_record;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_select_activity);
        initView();
    }

    private void initView() {
        school_record_top = (UsualHeaderLayout) findViewById(R.id.school_record_top);
        baby_record = (LinearLayout) findViewById(R.id.baby_record);
        tea_record = (LinearLayout) findViewById(R.id.tea_record);
        school_record_top.setTitle(R.string.school_record);
        // Hides the header's second edit view on this screen.
        school_record_top.getEdit2View().setVisibility(View.GONE);
        // The header back arrow returns to ActivityMain, as onBackPressed does, rather
        // than just popping this screen.
        school_record_top.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent toMainActivityIntent = new Intent(RecordSelectActivity.this, ActivityMain.class);
                startActivity(toMainActivityIntent);
                finish();
            }
        });
        // Both rows use this class's onClick override, which first passes the click to
        // BaseActivity.onClick.
        baby_record.setOnClickListener(this);
        tea_record.setOnClickListener(this);



    }

    @Override
    public void onBackPressed() {
        Intent toMainActivityIntent = new Intent(RecordSelectActivity.this, ActivityMain.class);
        startActivity(toMainActivityIntent);
        finish();
        // ActivityMain is started and finish is requested before the default back handling runs,
        // so back leads to the main screen instead of to whatever was beneath this one.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // BaseActivity sees each click first; the switch below then handles only the two row ids
        // and ignores the rest.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.baby_record:
                Intent intent1 = new Intent(this, ActivityShowRecordAnalyse.class);
                intent1.putExtra("type",0);
                startActivity(intent1);
                break;
            case R.id.tea_record:
                // LoginDao.user and its role must be non-null when this row is tapped, since
                // equals is called on the role.
                if (LoginDao.user.getRole().equals("园长")){
                    Intent intent2 = new Intent(this, ActivityShowRecordAnalyse.class);
                    intent2.putExtra("type",1);
                    startActivity(intent2);
                }
                break;
        }
    }
}
