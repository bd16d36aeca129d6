/*
 * Shows an attendance summary: a circle chart of present versus absent, three count labels and a
 * list with one row per group, for students when type is 0 and teachers otherwise. onCreate reads
 * type, binds the views, fills zero placeholders and calls loadData, which shows a waiting dialog
 * and starts AnalyseAsyncTask. The task fetches through GetAnalyseTableDataDao, logs in again and
 * retries once if the fetch reports -1, and returns 0 or a message resource id. On success,
 * onPostExecute copies the DAO's static data into this activity's data object and refreshes the
 * adapter. Tapping a row opens a detail screen, and returning from it refetches; both back paths
 * open RecordSelectActivity.
 */
package com.sydefen.babyinpalm.record.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.listener.OnItemClickListener;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.record.activity.RecordSelectActivity;
import com.sydefen.babyinpalm.record.dao.GetAnalyseTableDataDao;
import com.sydefen.babyinpalm.record.entity.AnalyseRowData;
import com.sydefen.babyinpalm.record.entity.AnalyseTableData;
import com.sydefen.babyinpalm.record.view.CircleAnalyseView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class ActivityShowRecordAnalyse extends BaseActivity implements View.OnClickListener{
    private CircleAnalyseView circleAnalyseView;
    private RecyclerView recycleView;

    private TextView inDetailText, outDetailText, totalDetailText;
    private TextView four_row_title;

    private TextView weekText, dayText, monthText;
    private UsualHeaderLayout headerLayout;
    private TextView rowNameText;
    private AnalyseAdapter analyseAdapter;

    private WaitingDialog dialog;

    /**
     * Holds the totals shown on screen. The adapter is given data.getDatas() once in initUi, and
     * updateAnalyseData clears and refills that list rather than replacing this field, so the
     * adapter relies on getDatas() returning the same list each time.
     */
    private AnalyseTableData data = new AnalyseTableData();

    /**
     * 获得的数据类型，学生或老师
     */
    private int type = -1;
    /**
     * Request code for the detail screen; onActivityResult refetches whenever it sees this code,
     * whatever the result code is.
     */
    private final int DETAIL_REQUEST = 1;
    private int selectpos = -1;
    private int backtype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_anylase);
        // Saved state takes precedence over the launching intent, so a recreated activity keeps
        // the type written in onSaveInstanceState; with neither source, type stays -1.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", -1);
        } else {
            Intent intent = getIntent();
            type = intent.getIntExtra("type", -1);
        }
        // initUi must run first because initValue writes into the views it looks up, and loadData
        // needs the adapter and views in place before any result arrives.
        initUi();
        initValue();
        backtype = getIntent().getIntExtra("backtype", 0);
        loadData();
    }

    private void initValue()
    {
        Calendar calendar = Calendar.getInstance();
        String weekstr = null;
        // DAY_OF_WEEK returns one of the seven constants handled below, so weekstr always receives
        // a one-character weekday label here.
        switch (calendar.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:
                weekstr = "一";
                break;
            case Calendar.TUESDAY:
                weekstr = "二";
                break;
            case Calendar.WEDNESDAY:
                weekstr = "三";
                break;
            case Calendar.THURSDAY:
                weekstr = "四";
                break;
            case Calendar.FRIDAY:
                weekstr = "五";
                break;
            case Calendar.SATURDAY:
                weekstr = "六";
                break;
            case Calendar.SUNDAY:
                weekstr = "日";
                break;
        }
        weekText.setText("星期" + weekstr);
        // Calendar.MONTH is zero-based, so March gives 2 and is shown as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        monthText.setText(month + "月");
        dayText.setText(calendar.get(Calendar.DATE)+"");

        // Placeholders until the first fetch returns: zero counts and a circle drawn fully gray,
        // with a 360-degree gray sweep and no green.
        inDetailText.setText("出勤：0");
        outDetailText.setText("缺勤：0");
        totalDetailText.setText("总数：0");
        circleAnalyseView.setGraySweepAngle(360);
        circleAnalyseView.setGreenSweepAngle(0);
        circleAnalyseView.invalidate();

        // Row heading and title depend on type; any other value, such as -1, leaves the layout's
        // defaults in place.
        if (type == 0){
            rowNameText.setText("班级");
            headerLayout.setTitle(R.string.stu_record);
        }else if (type == 1){
            rowNameText.setText("部门");
            headerLayout.setTitle(R.string.tea_record);
        }
    }
    private void initUi()
    {
        circleAnalyseView = findViewById(R.id.circle_analyse);
        inDetailText = findViewById(R.id.inDetail);
        outDetailText = findViewById(R.id.outDetail);
        totalDetailText = findViewById(R.id.totalDetail);


        four_row_title = findViewById(R.id.four_row_title);
        four_row_title.setVisibility(View.GONE);

        weekText = findViewById(R.id.week);
        dayText = findViewById(R.id.day);
        monthText = findViewById(R.id.month);

        headerLayout = findViewById(R.id.header);
        // The second header button becomes a refresh button; it and the back button share this
        // activity as their listener, and onClick tells them apart by view id.
        headerLayout.setEdit2Text(R.string.refresh);
        headerLayout.getEdit2View().setOnClickListener(this);
        headerLayout.getBackView().setOnClickListener(this);

        rowNameText = findViewById(R.id.row_name);

        recycleView = findViewById(R.id.recyclerView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setItemAnimator(new DefaultItemAnimator());
        analyseAdapter = new AnalyseAdapter(this, data.getDatas(), new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Rows with a total of 0 are not opened; a toast is shown instead, so the detail
                // screen only receives groups that have people.
                if (data.getDatas().get(position).getTotalCount()==0){
                    ToastUtil.showToast(getApplicationContext(), R.string.no_person,Toast.LENGTH_SHORT);
                    return;
                }
                selectpos = position;
                Intent intent = new Intent(ActivityShowRecordAnalyse.this,ActivityShowDetailRecordAnalyse.class);
                // The detail screen receives the row's id and name plus the current type, so it
                // can query the same kind of data.
                intent.putExtra("organization_id",data.getDatas().get(position).getId());
                intent.putExtra("classname",data.getDatas().get(position).getName());
                intent.putExtra("type",type);
                startActivityForResult(intent,DETAIL_REQUEST);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }

            @Override
            public void onSignClick(View v, int position) {

            }
        });
        recycleView.setAdapter(analyseAdapter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // An open dialog is dismissed and its animation stopped so it does not outlive the
        // destroyed activity.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog.stopAnimate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            //顶部栏返回键
            case R.id.back_u:
                // Finishes this screen and opens the selection screen, the same path onBackPressed
                // takes.
                finish();
                Intent intent = new Intent(ActivityShowRecordAnalyse.this, RecordSelectActivity.class);
                startActivity(intent);
                break;
            //顶部栏刷新按钮
            case R.id.edit_2_u:
                // Refresh reruns the whole load, so the waiting dialog appears again.
                loadData();
                break;


        }
    }

    @Override
    public void onBackPressed(){
        //初始化Intent对象，确定从当前上下文跳转到下一个Activity
        Intent intent = new Intent(ActivityShowRecordAnalyse.this, RecordSelectActivity.class);
        //启动Activity
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // One dialog is created lazily and reused; each load shows it again, and onPostExecute
        // hides it.
        if (dialog == null) {
            dialog = new WaitingDialog(this, R.style.DialogStyle);
        }
        dialog.setText(R.string.loading);
        dialog.show();
        dialog.startAnimate();
        // The type is the task's only parameter and is read back as integers[0] in doInBackground.
        new AnalyseAsyncTask(this).executeOnExecutor(Executors.newCachedThreadPool(), type);
    }

    /**
     * Copies counts and rows into the existing this.data instead of replacing it, so the adapter's
     * list reference stays valid.
     */
    private void updateAnalyseData(AnalyseTableData data) {
        this.data.setInCount(data.getInCount());
        this.data.setTotalCount(data.getTotalCount());
        this.data.getDatas().clear();
        this.data.getDatas().addAll(data.getDatas());

        // Example: total 40 and in 30 give out 10, gray = 10 / 40 * 360 = 90 degrees and green =
        // 270 degrees.
        int outCount = this.data.getTotalCount() - this.data.getInCount();
        float gray = (float) outCount / this.data.getTotalCount() * 360;
        float green = 360 - gray;
        circleAnalyseView.setGraySweepAngle(gray);
        circleAnalyseView.setGreenSweepAngle(green);
        circleAnalyseView.invalidate();

        inDetailText.setText("出勤：" + this.data.getInCount());
        outDetailText.setText("缺勤：" + outCount);
        totalDetailText.setText("总数：" + this.data.getTotalCount());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores type so that onCreate can restore it after the activity is recreated.
        if (outState != null) {
            outState.putInt("type", type);
        }
    }

    /**
     * The task is static and holds the activity only through a weak reference, so it does not keep
     * a finished activity alive; every use checks get() for null.
     */
    static class AnalyseAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        private WeakReference<ActivityShowRecordAnalyse> weakReference;

        public AnalyseAsyncTask(ActivityShowRecordAnalyse activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                int type = integers[0];
                int result = 0;
                if (type == 0) {
                    result = GetAnalyseTableDataDao.getStudentAnalyseData();
                } else {
                    result = GetAnalyseTableDataDao.getTeacherAnalyseData();
                }
                if (result == -3) {
                    return R.string.time_no_set;
                } else if (result == -2) {
                    return R.string.server_error;
                } else if (result == -1) {
                    // Logs in again with the stored phone and password. A login result of 0
                    // retries the same fetch once; -1 maps to login_error; -2 and any other value
                    // map to server_error.
                    result = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                    if (result == -2) {
                        return R.string.server_error;
                    } else if (result == 0) {
                        if (type == 0) {
                            result = GetAnalyseTableDataDao.getStudentAnalyseData();
                        } else {
                            result = GetAnalyseTableDataDao.getTeacherAnalyseData();
                        }
                        // On the retry, -1 becomes account_exception rather than another login
                        // attempt, so at most one re-login happens per task.
                        if (result == 0) {
                            return 0;
                        } else if (result == -1) {
                            return R.string.account_exception;
                        } else if (result == -2) {
                            return R.string.server_error;
                        } else {
                            return R.string.login_error;
                        }

                    } else if (result == -1) {
                        return R.string.login_error;
                    } else {
                        return R.string.server_error;
                    }
                } else if (result == 0) {
                    return 0;
                } else {
                    return 0;
                }
            } catch (IOException e) {
                return R.string.net_error;
            } catch (JSONException e) {
                e.printStackTrace();
                return R.string.data_error;
            } catch (NullPointerException npe){
                return R.string.net_error;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The dialog is stopped and hidden before the result is handled. A value of 0 means
            // success because Android resource ids are never 0.
            if (weakReference.get() != null) {
                weakReference.get().dialog.stopAnimate();
                weakReference.get().dialog.hide();
            }
            if (integer == 0) {
                if (weakReference.get() != null) {
                    // Reads the static data field the DAO filled during the fetch, then notifies
                    // the adapter because its list was refilled in place.
                    weakReference.get().updateAnalyseData(GetAnalyseTableDataDao.data);
                    weakReference.get().analyseAdapter.notifyDataSetChanged();
                }
            } else {
                if (weakReference.get() != null) {
                    // The returned integer is a string resource id, which the toast resolves.
                    ToastUtil.showToast(weakReference.get(), integer, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * An inner class whose list is this.data's row list, passed in from initUi.
     */
    class AnalyseAdapter extends RecyclerView.Adapter<AnalyseViewHolder> {
        private List<AnalyseRowData> mData;
        private OnItemClickListener mListener;
        private Context mContext;

        public AnalyseAdapter(Context context, List<AnalyseRowData> data, OnItemClickListener listener) {
            this.mData = data;
            this.mListener = listener;
            this.mContext = context;
        }

        @Override
        public AnalyseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.record_anylase_item, parent, false);
            return new AnalyseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AnalyseViewHolder holder, final int position) {
            AnalyseRowData analyseRowData = mData.get(position);
            int inCount = analyseRowData.getInCount();
            int totalCount = analyseRowData.getTotalCount();
            // Example: 3 of 4 present gives 0.75, formatted below as 75.00% with exactly two
            // fraction digits; a row with no people gives 0.0 / 0, which is NaN, and the check
            // below handles it.
            double percent = (double) inCount / totalCount;
            holder.inCountText.setText(inCount + "");
            holder.totalCountText.setText(totalCount + "");
            holder.roleNameText.setText(analyseRowData.getName());
            NumberFormat nf = NumberFormat.getPercentInstance();
            //小数点位数
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(2);
            //解决页面初始化数据为空时，percent==NaN的问题
            if (nf.format(percent).equals("NaN")){
                holder.percentText.setText("0.00%");
            }else {
                holder.percentText.setText(nf.format(percent));
            }

            // The bar's maximum is the row total and its progress is the present count, so the
            // fill matches the percentage text.
            holder.progressBar.setMax(totalCount);
            holder.progressBar.setProgress(inCount);
            // The listener captures the bound position and forwards it to the listener from
            // initUi, which indexes data.getDatas() with it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class AnalyseViewHolder extends RecyclerView.ViewHolder {
        public TextView roleNameText;
        public TextView inCountText;
        public TextView totalCountText;
        public TextView percentText;
        public ProgressBar progressBar;

        public AnalyseViewHolder(View itemView) {
            super(itemView);
            // Each field is looked up once per holder; the row name is shown in the view with id
            // grade.
            roleNameText = (TextView) itemView.findViewById(R.id.grade);
            inCountText = (TextView) itemView.findViewById(R.id.inCount);
            totalCountText = (TextView) itemView.findViewById(R.id.totalCount);
            percentText = (TextView) itemView.findViewById(R.id.percent);
            progressBar = (ProgressBar) itemView.findViewById(R.id.analyseProgress);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the detail screen refetches without showing the dialog again;
        // onPostExecute still stops and hides the dialog that loadData created in onCreate.
        if (requestCode == DETAIL_REQUEST){
            new AnalyseAsyncTask(this).executeOnExecutor(Executors.newCachedThreadPool(), type);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
