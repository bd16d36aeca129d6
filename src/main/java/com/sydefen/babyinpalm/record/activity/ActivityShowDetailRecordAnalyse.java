/*
 * Shows one organization's attendance for today as a ring chart, in/out/total counts and a list of
 * people, and lets the user sign one person in or out by hand. onCreate reads type,
 * organization_id and classname, then initUi binds views and builds the sign dialog, initValue
 * shows the date and zero counts, and loadData starts AnalyseAsyncTask to fetch the rows in the
 * background. On success, the rows in the static GetAnalyseRowDataDao.data are copied into the
 * shared data object, whose list is the adapter's own list. A long press (type 0) or a row's sign
 * button (type 1) stores the row index in selectpost and opens the sign dialog. Its OK button runs
 * SignAsync, which posts through RecordSignDao.Sign_Next and, when the server answers code 0,
 * updates that row and the in-count before Sign_Update redraws the chart.
 */
package com.sydefen.babyinpalm.record.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.listener.OnItemClickListener;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.record.dao.GetAnalyseRowDataDao;
import com.sydefen.babyinpalm.record.dao.GetRecordDao;
import com.sydefen.babyinpalm.record.dao.RecordSignDao;
import com.sydefen.babyinpalm.record.entity.AnalyseRowDetailData;
import com.sydefen.babyinpalm.record.entity.AnalyseTableDetailData;
import com.sydefen.babyinpalm.record.view.CircleAnalyseView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles header and sign-dialog clicks itself through the View.OnClickListener it implements.
 */
public class ActivityShowDetailRecordAnalyse extends BaseActivity implements View.OnClickListener {

    /**
     * Loading dialog, created on the first loadData call and reused by each refresh.
     */
    private WaitingDialog dialog;
    /**
     * Latest fetch task; a refresh replaces this reference, so onDestroy cancels only the most
     * recent fetch.
     */
    private AnalyseAsyncTask analyseAsyncTask;
    private SignAsync signAsync;
    /**
     * Shared model: data.getDatas() is the very list handed to the adapter, so rows must be
     * changed in place and the list never replaced.
     */
    private AnalyseTableDetailData data = new AnalyseTableDetailData();
    /**
     * 0 selects student data, long-press signing and the temperature column; 1 selects teacher
     * data with a sign button per row; stays -1 when no type was passed.
     */
    private int type = -1;
    private final int RESULT_OK = 1;
    private String organization_id = "";
    private String classname = "";
    /**
     * 0 means sign in and 1 means sign out; the radio group sets it, and updateAnalyseData forces
     * it to 1 when Push_Time returns 12.
     */
    private int sign_type = 0;
    /**
     * Index into data.getDatas() of the row being signed; onSignClick sets it and SignAsync reads
     * it both in the background and after the request.
     */
    private int selectpost = -1;
    /**
     * Shown while a sign request runs; built once in initUi.
     */
    private WaitingDialog waitingDialog = null;
    private RecyclerView recycleView;
    private AnalyseDetailAdapter analyseDetailAdapter;
    private Dialog sign_dialog;
    private TextView four_row_title;
    private TextView sign_name;
    /**
     * The sign-in option of the dialog, hidden by updateAnalyseData when signing in is no longer
     * offered.
     */
    private RadioButton radioButton = null;
    private RadioGroup rg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUi's findViewById calls, and initUi must run before
        // initValue and loadData because both use the view fields it assigns.
        setContentView(R.layout.record_anylase);

        // On recreation the values come from the saved bundle; otherwise they come from the
        // launching intent, where getStringExtra yields null for a missing extra.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", -1);
            organization_id = savedInstanceState.getString("organization_id", "");
            classname = savedInstanceState.getString("classname", "");
        } else {
            type = getIntent().getIntExtra("type", -1);
            organization_id = getIntent().getStringExtra("organization_id");
            classname = getIntent().getStringExtra("classname");
        }

        //初始化界面
        initUi();
        //初始化界面数据
        initValue();
        //加载数据
        loadData();
    }

    /**
     * Shows the spinner and fetches in the background; each call builds a new cached thread pool
     * for its task.
     */
    private void loadData() {
        // Reusing the dialog means repeated refreshes do not stack new dialogs.
        if (dialog == null) {
            dialog = new WaitingDialog(this, R.style.DialogStyle);
        }
        dialog.setText(R.string.loading);
        dialog.show();
        dialog.startAnimate();
        analyseAsyncTask = new AnalyseAsyncTask(this);
        // Parameter order matters: doInBackground casts params[0] to Integer and params[1] to
        // String.
        analyseAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), type, organization_id);
    }

    private TextView inDetailText;
    private TextView outDetailText;
    private TextView totalDetailText;
    private TextView weekText;
    private TextView dayText;
    private TextView monthText;
    //初始化界面数据
    private void initValue() {
        // Reads today's date from the device clock; the switch maps DAY_OF_WEEK to a weekday
        // character, e.g. Calendar.WEDNESDAY gives "三", so the label reads 星期三.
        Calendar calendar = Calendar.getInstance();
        String week = null;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                week = "六";
                break;
            case Calendar.SUNDAY:
                week = "日";
                break;
            case Calendar.MONDAY:
                week = "一";
                break;
            case Calendar.THURSDAY:
                week = "四";
                break;
            case Calendar.WEDNESDAY:
                week = "三";
                break;
            case Calendar.TUESDAY:
                week = "二";
                break;
            case Calendar.FRIDAY:
                week = "五";
                break;
        }
        weekText.setText("星期" + week);
        // Calendar.MONTH counts from zero, so January (0) becomes "1月".
        int month = calendar.get(Calendar.MONTH) + 1;
        monthText.setText(month + "月");
        dayText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
        // The counters show zero until the fetch finishes and updateAnalyseData overwrites them.
        inDetailText.setText("在校：0");
        outDetailText.setText("离校：0");
        totalDetailText.setText("总数：0");
        headerLayout.setTitle(classname);

        // Type 0 hints that a long press signs someone manually; type 1 hides the fourth column
        // header.
        if (type == 0) {
            Snackbar.make(circleAnalyseView, "长按进行手动签到", Snackbar.LENGTH_LONG).show();
        } else if (type == 1) {
            four_row_title.setVisibility(View.INVISIBLE);
        }

        // A placeholder ring that is fully gray with no green, drawn before any data arrives.
        circleAnalyseView.setGraySweepAngle(360f);
        circleAnalyseView.setGreenSweepAngle(0f);
        circleAnalyseView.invalidate();

        rowNameText.setVisibility(View.GONE);
    }

    private TextView rowNameText;

    //初始化界面
    private void initUi() {
        circleAnalyseView = (CircleAnalyseView) this.findViewById(R.id.circle_analyse);
        inDetailText = (TextView) this.findViewById(R.id.inDetail);
        outDetailText = (TextView) this.findViewById(R.id.outDetail);
        totalDetailText = (TextView) this.findViewById(R.id.totalDetail);
        weekText = (TextView) this.findViewById(R.id.week);
        dayText = (TextView) this.findViewById(R.id.day);
        monthText = (TextView) this.findViewById(R.id.month);
        headerLayout = (UsualHeaderLayout) this.findViewById(R.id.header);
        // The header's second edit view is the refresh button; both it and the back view are
        // routed to onClick.
        headerLayout.setEdit2Text(R.string.refresh);
        headerLayout.getEdit2View().setOnClickListener(this);
        headerLayout.getBackView().setOnClickListener(this);

        rowNameText = (TextView) this.findViewById(R.id.row_name);
        four_row_title = (TextView) this.findViewById(R.id.four_row_title);
        // The second and third column headers are labelled name and note.
        TextView sec_row_title = (TextView) this.findViewById(R.id.sec_row_title);
        sec_row_title.setText("姓名");
        TextView third_row_title = (TextView) this.findViewById(R.id.third_row_title);
        third_row_title.setText("说明");

        recycleView = (RecyclerView) this.findViewById(R.id.recyclerView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives data.getDatas() itself, so it sees any in-place change to that list
        // once notified.
        analyseDetailAdapter = new AnalyseDetailAdapter(this, data.getDatas(), new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //跳转到记录详情界面
                Intent intent = new Intent(ActivityShowDetailRecordAnalyse.this, ActivityShowRecord.class);
                // A row tap opens ActivityShowRecord for that person, passing type,
                // organization_id and classname so the next screen works on the same scope.
                intent.putExtra("type", type);
                intent.putExtra("person_id", data.getDatas().get(position).getId());
                intent.putExtra("person_name", data.getDatas().get(position).getName());
                intent.putExtra("person_name", data.getDatas().get(position).getName());
                intent.putExtra("organization_id", organization_id);
                intent.putExtra("classname", classname);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }

            @Override
            public void onSignClick(View v, int position) {
                // The dialog label is the person's name plus GetRecordDao.FormateTime(); the
                // position is kept for SignAsync, which reads it when OK is pressed.
                sign_name.setText(data.getDatas().get(position).getName()+" " + GetRecordDao.FormateTime());
                selectpost = position;
                //显示签到dialog
                if (sign_dialog != null) sign_dialog.show();
            }
        });
        recycleView.setAdapter(analyseDetailAdapter);

        /**
         * 弹出签到兑话框
         */
        sign_dialog = new Dialog(this, R.style.DialogStyle);
        // The sign dialog is built once here and only shown and dismissed afterwards.
        LayoutInflater inflater = ActivityShowDetailRecordAnalyse.this.getLayoutInflater();
        View view = inflater.inflate(R.layout.sign_layout, null);
        sign_name = (TextView) view.findViewById(R.id.sign_name_date);
        rg = (RadioGroup) view.findViewById(R.id.sign_rg);
        radioButton = (RadioButton) view.findViewById(R.id.in_grade);
        // Maps the checked radio button to sign_type: in_grade gives 0 and out_grade gives 1; any
        // other id leaves the value unchanged.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.in_grade:
                        sign_type = 0;
                        break;
                    case R.id.out_grade:
                        sign_type = 1;
                        break;
                    default:
                        break;
                }
            }
        });
        // OK and cancel both go to the activity's onClick, which either starts Sign_Person or
        // closes the dialog.
        view.findViewById(R.id.sign_ok).setOnClickListener(this);
        view.findViewById(R.id.sign_cancel).setOnClickListener(this);
        sign_dialog.setContentView(view);

        // The sign-in waiting dialog cannot be closed by tapping outside it.
        waitingDialog = new WaitingDialog(this, R.style.DialogStyle);
        waitingDialog.setText("签到中");
        waitingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        // Dismissing open dialogs here keeps them from outliving the window; cancelling both tasks
        // makes their onPostExecute skip all UI work, since each checks isCancelled first.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.stopAnimate();
        }
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog.stopAnimate();
        }
        if (sign_dialog != null && sign_dialog.isShowing()) sign_dialog.dismiss();
        if (signAsync != null) signAsync.cancel(true);
        if (analyseAsyncTask != null) analyseAsyncTask.cancel(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes this screen and opens ActivityShowRecordAnalyse with the same type.
            case R.id.back_u:
                finish();
                //返回到上一个页面
                Intent intent = new Intent(this, ActivityShowRecordAnalyse.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            // Refresh reruns the whole fetch, including the loading dialog.
            case R.id.edit_2_u://刷新
                loadData();
                break;
            case R.id.sign_ok:
                // 完成签到
                Sign_Person();
                break;
            case R.id.sign_cancel:
                //关闭dialog
                if (sign_dialog != null) sign_dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //返回到上一个页面
        Intent intent = new Intent(this, ActivityShowRecordAnalyse.class);
        intent.putExtra("type", type);
        startActivity(intent);
        super.onBackPressed();
    }

    //完成签到
    private void Sign_Person() {
        // SignAsync reads selectpost and sign_type from the activity at run time, so it signs
        // whatever they hold when OK is pressed; the empty array is its unused parameter list.
        signAsync = new SignAsync(this);
        signAsync.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{});
    }

    /**
     * Copies counts and rows into this.data, then redraws the ring. For example, total 40 with 30
     * in gives outCount 10, a gray sweep of 10/40*360 = 90° and a green sweep of 270°.
     */
    private void updateAnalyseData(AnalyseTableDetailData data) {
        this.data.setInCount(data.getInCount());
        this.data.setTotalCount(data.getTotalCount());
        // Clearing and refilling keeps the list instance the adapter holds; the caller then calls
        // notifyDataSetChanged.
        this.data.getDatas().clear();
        this.data.getDatas().addAll(data.getDatas());

        int outCount = this.data.getTotalCount() - this.data.getInCount();
        float sweepAngle = (float) outCount / this.data.getTotalCount() * 360f;
        float greenSweepAngle = 360f - sweepAngle;
        circleAnalyseView.setGraySweepAngle(sweepAngle);
        circleAnalyseView.setGreenSweepAngle(greenSweepAngle);
        circleAnalyseView.invalidate();
        inDetailText.setText("在校：" + this.data.getInCount());
        outDetailText.setText("离校：" + outCount);
        totalDetailText.setText("总数：" + this.data.getTotalCount());

        //若超过指定时间则禁止签到
        if (RecordSignDao.Push_Time() == 12) {
            rg.check(R.id.out_grade);
            sign_type = 1;
            radioButton.setVisibility(View.GONE);
        }
    }

    //签到成功后更新视图数据
    private void Sign_Update() {
        // Uses the in-count SignAsync just adjusted. The labels depend on type: type 1 shows
        // attendance and absence, type 0 shows in-school and left, while updateAnalyseData always
        // uses the in-school labels.
        int outCount = this.data.getTotalCount() - this.data.getInCount();
        float sweepAngle = (float) outCount / this.data.getTotalCount() * 360f;
        float greenSweepAngle = 360f - sweepAngle;
        circleAnalyseView.setGraySweepAngle(sweepAngle);
        circleAnalyseView.setGreenSweepAngle(greenSweepAngle);
        circleAnalyseView.invalidate();
        if (type == 1) {
            inDetailText.setText("出勤：" + this.data.getInCount());
            outDetailText.setText("缺勤：" + outCount);
            totalDetailText.setText("总数：" + this.data.getTotalCount());
        } else if (type == 0) {
            inDetailText.setText("在校：" + this.data.getInCount());
            outDetailText.setText("离校：" + outCount);
            totalDetailText.setText("总数：" + this.data.getTotalCount());
        }
    }

    private UsualHeaderLayout headerLayout;
    private CircleAnalyseView circleAnalyseView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores type and organization_id under the same keys that onCreate reads back.
        if (outState != null) {
            outState.putInt("type", type);
            outState.putString("organization_id", organization_id);
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so the task itself does not keep
     * the screen alive.
     */
    private static class SignAsync extends AsyncTask<String, Integer, String> {
        private WeakReference<ActivityShowDetailRecordAnalyse> mac;

        SignAsync(ActivityShowDetailRecordAnalyse activity) {
            mac = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mac.get().sign_dialog != null) mac.get().sign_dialog.dismiss();
            if (mac.get().waitingDialog != null) {
                mac.get().waitingDialog.show();
                mac.get().waitingDialog.startAnimate();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String message;
            // Cancellation and IOException both produce the same waiting message, which
            // onPostExecute recognizes by string comparison and toasts unparsed.
            if (isCancelled()) {
                message = "网络连接中请稍等";
            } else {
                try {
                    // Sends the logged-in user's school id, the id of the row at selectpost, the
                    // screen type and sign_type; the reply is expected to be a JSON string.
                    message = RecordSignDao.Sign_Next(LoginDao.user.getSchool().getId(), mac.get().data.getDatas().get(mac.get().selectpost).getId(), mac.get().type, mac.get().sign_type);
                } catch (IOException e) {
                    e.printStackTrace();
                    message = "网络连接中请稍等";
                }
            }
            return message;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isCancelled()) {
                if (!s.equals("网络连接中请稍等")) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Code 0 means success, 3 means no device is bound, and any other code
                        // gets a generic error text.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // On success the row's detail becomes the in or out label and its push
                            // becomes the current Push_Time, which makes the adapter treat it as
                            // signed. The same object is removed and re-inserted at its index.
                            AnalyseRowDetailData data = mac.get().data.getDatas().get(mac.get().selectpost);
                            data.setDetail(mac.get().sign_type == 0 ? "入园" : "出园");
                            data.setPush(RecordSignDao.Push_Time());
                            boolean isIn = data.isIn();
                            data.setIn(mac.get().sign_type == 0 ? true : false);
                            mac.get().data.getDatas().remove(mac.get().selectpost);
                            mac.get().data.getDatas().add(mac.get().selectpost, data);
                            mac.get().analyseDetailAdapter.notifyDataSetChanged();
                            // The in-count changes only when the state flips. For example, signing
                            // in a row that was out adds 1, and signing in a row already in leaves
                            // the count as it is.
                            if (isIn != data.isIn()) {
                                if (data.isIn()) {
                                    mac.get().data.setInCount(mac.get().data.getInCount() + 1);
                                } else {
                                    mac.get().data.setInCount(mac.get().data.getInCount() - 1);
                                }
                            }
                            mac.get().Sign_Update();
                            s = "签到成功";
                        } else if (code == 3) {
                            s = "未绑定设备";
                        } else {
                            s = "其它错误";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ToastUtil.showToast(mac.get(), s, Toast.LENGTH_SHORT);
                if (mac.get().waitingDialog != null) {
                    mac.get().waitingDialog.stopAnimate();
                    mac.get().waitingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Returns 0 on success or a string resource id naming the error, which onPostExecute shows as
     * a toast.
     */
    private static class AnalyseAsyncTask extends AsyncTask<Object, Integer, Integer> {

        @Override
        protected Integer doInBackground(Object... params) {
            if (isCancelled()) {
                return 0;
            } else {
                int error = 0;
                try {
                    int type = (Integer) params[0];
                    String organazation_id = (String) params[1];
                    // Type 0 loads student data and any other type loads teacher data. In the
                    // result, -3 means time not set, -2 a server error, and -1 triggers one
                    // re-login and a retry.
                    if (type == 0) {
                        error = GetAnalyseRowDataDao.getStudentAnalyseData(organazation_id);
                    } else {
                        error = GetAnalyseRowDataDao.getTeacherAnalyseData(organazation_id);
                    }
                    switch (error) {
                        case -3:
                            return R.string.time_no_set;
                        case -2:
                            return R.string.server_error;
                        case -1:
                            // Logs in again with the stored phone and password; if login returns 0
                            // the fetch is retried once, and a second -1 is reported as an account
                            // problem.
                            error = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                            switch (error) {
                                case 0:
                                    if (type == 0) {
                                        error = GetAnalyseRowDataDao.getStudentAnalyseData(organazation_id);
                                    } else {
                                        error = GetAnalyseRowDataDao.getTeacherAnalyseData(organazation_id);
                                    }
                                    switch (error) {
                                        case -2:
                                            return R.string.server_error;
                                        case -1:
                                            return R.string.account_exception;
                                        case 0:
                                            return 0;
                                    }
                                    return R.string.login_error;
                                case -1:
                                    return R.string.login_error;
                                case -2:
                                    return R.string.server_error;
                            }
                            return R.string.server_error;
                        case 0:
                            return 0;
                    }
                    // Any result code not matched above is treated as success.
                    return 0;
                } catch (IOException e) {
                    return R.string.net_error;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return R.string.data_error;
                }
            }
        }

        private WeakReference<ActivityShowDetailRecordAnalyse> weakReference;

        public AnalyseAsyncTask(ActivityShowDetailRecordAnalyse activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                if (weakReference != null) {
                    weakReference.get().dialog.stopAnimate();
                    weakReference.get().dialog.hide();
                }
                int i = integer;
                if (i == 0) {
                    if (weakReference != null) {
                        weakReference.get().updateAnalyseData(GetAnalyseRowDataDao.data);
                        weakReference.get().analyseDetailAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (weakReference != null) ToastUtil.showToast(weakReference.get(), i, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Inner non-static class, because binding reads the activity's type, its resources and the
     * activity as an image-loader context.
     */
    private class AnalyseDetailAdapter extends RecyclerView.Adapter<AnalyseDetailViewHolder> {
        private Context mContext;
        private List<AnalyseRowDetailData> mData;
        private OnItemClickListener mListener;

        public AnalyseDetailAdapter(Context context, List<AnalyseRowDetailData> datas, OnItemClickListener listener) {
            mData = datas;
            mListener = listener;
            mContext = context;
        }

        @Override
        public AnalyseDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_record_anylase_item, parent, false);
            return new AnalyseDetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AnalyseDetailViewHolder holder, final int position) {
            // In rows use the photo URL unless it is empty or the literal "null", in which case
            // the local in image is used; out rows always use the local out image. The tag is set
            // to the same key passed to the loader.
            AnalyseRowDetailData data = mData.get(position);
            boolean isIn = data.isIn();
            String url = data.getUrl();

            if (isIn) {
                if (url.isEmpty() || url.equals("null")) {
                    holder.image_url.setTag("2131558474");
                    try {
                        BabyInPalmApplication.getImageLoader().loadLocalImage("2131558474", R.mipmap.in, ActivityShowDetailRecordAnalyse.this, holder.image_url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.image_url.setTag(url);
                    //加载网络图片
                    BabyInPalmApplication.getImageLoader().loadNetworkImage(holder.image_url, url);
                }
                // Blue names mark people who are in and gray names those who are out.
                holder.userName.setTextColor(getResources().getColor(R.color.blue));
            } else {
                holder.image_url.setTag("2131558502");
                try {
                    BabyInPalmApplication.getImageLoader().loadLocalImage("2131558502", R.mipmap.out, ActivityShowDetailRecordAnalyse.this, holder.image_url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.userName.setTextColor(getResources().getColor(R.color.weixin_text_gray));
            }

            holder.userName.setText(data.getName());
            holder.detail.setText(data.getDetail());

            // The tag holds the row's push value, which the later check reads back as an Integer.
            holder.sign_one.setTag(data.getPush());
            // For type 0, a long press opens the sign dialog only when the row's push differs from
            // the current Push_Time; a row whose push equals it is treated as already signed.
            if (type == 0) {
                holder.temperature.setText(data.getTemperature());
                final boolean canSign;
                if (data.getPush() == RecordSignDao.Push_Time()) {
                    canSign = false;
                } else {
                    canSign = true;
                }
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (canSign) mListener.onSignClick(v, position);
                        return true;
                    }
                });
            } else if (type == 1) {
                // For type 1, the sign button shows signed and not clickable when push equals
                // Push_Time; otherwise it shows the sign text and a click opens the dialog for
                // this position.
                holder.sign_one.setVisibility(View.VISIBLE);
                holder.temperature.setVisibility(View.GONE);
                if (data.getPush() == RecordSignDao.Push_Time()) {
                    holder.sign_one.setText("已签到");
                    holder.sign_one.setClickable(false);
                } else {
                    holder.sign_one.setText("签到");
                    holder.sign_one.setClickable(true);
                    //签到单个人
                    holder.sign_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onSignClick(v, position);
                        }
                    });
                }
                // Reads the push value stored in the tag at bind time, so it reaches the same
                // decision as the check just above.
                if (((Integer) holder.sign_one.getTag()) == RecordSignDao.Push_Time()) {
                    holder.sign_one.setText("已签到");
                    holder.sign_one.setClickable(false);
                } else {
                    holder.sign_one.setText("签到");
                    holder.sign_one.setClickable(true);
                    //签到单个人
                    holder.sign_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onSignClick(v, position);
                        }
                    });
                }
            }

            // Listeners are set again on every bind because holders are recycled and each listener
            // must capture its current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position.
            return position;
        }
    }

    /**
     * Caches the row's child views once per holder so binding does not repeat findViewById.
     */
    class AnalyseDetailViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_url;
        public TextView userName, detail, sign_one, temperature;

        public AnalyseDetailViewHolder(View itemView) {
            super(itemView);
            image_url = (ImageView) itemView.findViewById(R.id.image_url);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            detail = (TextView) itemView.findViewById(R.id.detail);
            sign_one = (TextView) itemView.findViewById(R.id.sign_one);
            temperature = (TextView) itemView.findViewById(R.id.temperature);
        }
    }

}
