/*
 * Shows the buses already loaded into SchoolBusDao.busInfos as a list and lets the user pick one
 * or call a bus's teacher. Tapping a row hands its index back to the calling screen through
 * setResult with a "position" extra, then closes. Tapping a row's phone icon stores that number in
 * selectPhone and opens a confirm dialog; confirming opens the system dialer with it. initView
 * must run before initData, because initData's callbacks use the list view and the dialog that
 * initView creates.
 */
package com.sydefen.babyinpalm.schoolbus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WarningDialog;
import com.sydefen.babyinpalm.common.listener.DialogListener;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;
import com.sydefen.babyinpalm.schoolbus.adapter.BusListAdapter;
import com.sydefen.babyinpalm.schoolbus.dao.SchoolBusDao;

public class SchoolBusListActivity extends BaseActivity implements RhyLayout.RhyListener {

    private UsualHeaderLayout bus_list_top;
    private RhyLayout bus_list;

    private BusListAdapter busListAdapter;

    private WarningDialog wdialog;

    /**
     * Number from the last phone-icon tap. The adapter callback sets it just before the dialog is
     * shown, and the dialog reads it when the user confirms.
     */
    private String selectPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_bus_list);

        // Order matters: initData sets the adapter on bus_list, and its phone callback calls
        // wdialog.show(). Both objects are created in initView.
        initView();
        initData();
    }

    private void initData() {

        // The adapter gets the shared SchoolBusDao.busInfos list itself, not a copy.
        // SchoolBusDao.getBusInfo must have filled it before this screen opens.
        busListAdapter = new BusListAdapter(this, SchoolBusDao.busInfos, new BusListAdapter.onClickListener() {
            @Override
            public void ClickPhone(View v, String phone) {

                selectPhone = phone;
                wdialog.show();
            }
        });

        bus_list.setAdapter(busListAdapter);

        bus_list.setOnItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position >= SchoolBusDao.busInfos.size()) return; // the "no more" footer row
                Intent intent = new Intent(SchoolBusListActivity.this, SchoolBusActivity.class);
                // The caller receives an index into SchoolBusDao.busInfos. For example, tapping
                // the third bus returns 2 under "position".
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                SchoolBusListActivity.this.finish();
            }
        });
    }

    private void initView() {

        bus_list_top = (UsualHeaderLayout) findViewById(R.id.bus_list_top);
        bus_list = (RhyLayout) findViewById(R.id.bus_list);

        bus_list_top.getEdit2View().setVisibility(View.GONE);
        bus_list_top.setTitle("校车列表");

        bus_list_top.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        bus_list.setRhyListener(this);
        bus_list.noDivider();
        bus_list.setDividerHeight(25);
        // Load-more is turned off and a fixed footer text is shown instead. The whole list comes
        // from one earlier request.
        bus_list.setLoadMore(false);
        bus_list.noMore("--没有更多了--");

        wdialog = new WarningDialog(this, R.style.DialogStyle, new DialogListener() {
            @Override
            public void getResultBoolean(boolean isPositive) {

                // ACTION_DIAL only opens the dialer with tel:<selectPhone> filled in; the user
                // still places the call. The dialog is dismissed whether the user confirms or
                // cancels.
                if (isPositive) {
                    // 激活系统的拨号功能
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse
                            ("tel:"+selectPhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                wdialog.dismiss();
            }
        });
        wdialog.setWarnText("是否拨打随车教师电话?");
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded here. The refresh indicator is cleared at once, so a pull-to-refresh
        // ends immediately.
        bus_list.setRefresh(false);
    }

    /**
     * Does nothing, since load-more is switched off in initView.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean TouchEven(MotionEvent event) {
        return false;
    }
}
