/*
 * Lets a user whose role is "家长" fill in a leave request and send it in the background; other
 * roles are sent straight to ForLeaveRecordActivity. The child and reviewer are picked from popup
 * lists backed by the static lists GetChildDao.students and GetConnectorDao.datas, and the chosen
 * indexes are kept in Stu_position and Tec_position. Dates come from one shared DatePickerDialog
 * followed by a half-day dialog. Photos from the camera or a multi-select screen are kept in
 * mImageList, whose last entry is always the add tile, so every insert lands at count minus one.
 * submit checks the form and starts AddDataAsync, which scales the photos, calls
 * ForLeaveDao.addData and then routes the user by the result.
 */
package com.sydefen.babyinpalm.forleave.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.childinfo.dao.GetChildDao;
import com.sydefen.babyinpalm.childinfo.entity.Student;
import com.sydefen.babyinpalm.class_record.util.DensityUtil;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.actitity.MultiSelectImageActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.adapter.AllImageAdapter;
import com.sydefen.babyinpalm.common.component.ideaView.AutoHeightGridView;
import com.sydefen.babyinpalm.common.component.ideaView.BottomPopView;
import com.sydefen.babyinpalm.common.component.ideaView.CountEditTextWithoutEmoji;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.listener.PopUpListener;
import com.sydefen.babyinpalm.common.util.ImageResUtils;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.forleave.adapter.ChildPopupWindowAdapter;
import com.sydefen.babyinpalm.forleave.adapter.TeachPopuWindowAdapter;
import com.sydefen.babyinpalm.forleave.dao.ForLeaveDao;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.talk.dao.GetConnectorDao;
import com.sydefen.babyinpalm.talk.entity.ConnectData;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The date rows, both name fields and the submit button are registered in initView with this
 * activity as their click listener, so their taps arrive in onClick below.
 */
public class ForLeaveActivity extends BaseActivity {
    //最多图片数
    private final int IMAGE_MAX_SIZE = 3;
    //请求码
    private final int LOCAL = 1;
    private final int CAMERA = 2;
    /**
     * Request code for the image preview screen, which can delete photos and returns the remaining
     * list.
     */
    private final int REFRESH = 3;

    private AutoHeightGridView imageGridView;
    private AllImageAdapter mAdapter = null;
    /**
     * Backing list shared with mAdapter and handed, as the same object, to AddDataAsync. Real
     * images come first and the add tile, which has only a resId and no url, stays last.
     */
    private List<ImageListData> mImageList = new ArrayList<>();

    private CountEditTextWithoutEmoji forleave_content;
    private EmojiPopup popup;
    private InputMethodManager inputManager;

    private TextView startTime;
    private TextView endTime;
    private RadioGroup forleave_type;
    private EditText forleave_data;
    private TextView stu_name;
    private TextView tec_name;
    /**
     * Set by openCamera just before the camera starts, and read back in onActivityResult for the
     * CAMERA request.
     */
    private String imagePath;

    private DateFormat dateFormate = null;
    /**
     * One Calendar serves both pickers, so after a start date is chosen the end picker opens on
     * that same date.
     */
    private Calendar calendar = null;
    private DatePickerDialog dateDialog;
    private AlertDialog halfDayDialog;
    /**
     * 1 means the start field is being edited and any other value means the end field. onClick
     * sets it, and updateDate and the half-day buttons read it.
     */
    private int selectTime = 1;
    private PopupWindow childPopupWindow;
    private PopupWindow teacherPopupWindow;
    /**
     * Indexes into GetChildDao.students and GetConnectorDao.datas. Both start at 0, so submit
     * sends the first child and the first reviewer if the user never picks.
     */
    private int Stu_position = 0;
    private int Tec_position = 0;
    /**
     * Leave type 0, 1 or 2, taken from the radio group and sent as a string.
     */
    private int types = 0;

    private UsualHeaderLayout forleave_header;
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmojiManager.install(new IosEmojiProvider());
        setContentView(R.layout.activity_forleave);
        // LoginDao.user must already be set. The role string decides whether the form is built at
        // all.
        if(LoginDao.user.getRole().equals("家长")){
            // initView must run first, because initSetting and both popup builders use the views
            // it looks up, such as stu_name and tec_name, which are handed to the adapters.
            initView();
            initSetting();
            initChildPopupWindow();
            initTeacherPopupWindow();
        }else {
            Intent intent = new Intent(this,ForLeaveRecordActivity.class);
            startActivity(intent);
            // Finishing removes this empty screen, so pressing back on the record list does not
            // land here.
            finish();
        }
    }

    //设置popu
    private void initTeacherPopupWindow(){
        // Builds the reviewer dropdown: a ListView in a PopupWindow, shown under tec_name from
        // onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_list,null);
        ListView teachlist = (ListView) view.findViewById(R.id.popu_list);
        teachlist.setAdapter(new TeachPopuWindowAdapter(this,tec_name));
        teachlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row position is used directly as an index into
                // GetConnectorDao.datas, so the adapter must list the same entries in the same
                // order.
                ConnectData data = GetConnectorDao.datas.get(position);
                tec_name.setText(data.getName());
                Tec_position =  position;
                teacherPopupWindow.dismiss();
            }
        });
        // Width is 100 dp turned into pixels by multiplying by the density factor; at density 3
        // this gives 300 px. The last argument makes the window focusable.
        teacherPopupWindow = new PopupWindow(view, (int)(100*DensityUtil.getDensityUtil(this)),
                ViewGroup.LayoutParams.WRAP_CONTENT,true);
        teacherPopupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own views, so list clicks still work.
        teacherPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        teacherPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.weixin_gray));
    }

    /**
     * Child dropdown, built the same way as the reviewer one but indexing GetChildDao.students and
     * writing into stu_name.
     */
    private void initChildPopupWindow(){
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_list,null);
        ListView childlist = (ListView) view.findViewById(R.id.popu_list);
        childlist.setAdapter(new ChildPopupWindowAdapter(this,stu_name));
        childlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position maps straight into GetChildDao.students, the same list that submit
                // reads with Stu_position.
                Student student = GetChildDao.students.get(position);
                stu_name.setText(student.getName());
                Stu_position =  position;
                childPopupWindow.dismiss();
            }
        });
        childPopupWindow = new PopupWindow(view,(int)(100*DensityUtil.getDensityUtil(this)),
                ViewGroup.LayoutParams.WRAP_CONTENT,true);
        childPopupWindow.setTouchable(true);
        childPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        childPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.weixin_gray));
    }

    private void initSetting() {
        forleave_header.setTitle("请假申请");
        forleave_header.setEdit2Text("请假记录");
        forleave_header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        forleave_header.getEdit2View().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForLeaveActivity.this,ForLeaveRecordActivity.class);
                startActivity(intent);
            }
        });

        // Maps the three radio buttons to 0, 1 and 2; other ids leave types unchanged.
        forleave_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.forleave_type_1:
                        types = 0;
                        break;
                    case R.id.forleave_type_2:
                        types = 1;
                        break;
                    case R.id.forleave_type_3:
                        types = 2;
                        break;
                }
            }
        });

        // The calendar starts at the current date, which is also where the picker first opens.
        calendar = Calendar.getInstance();
        // Dates are written as a four-digit year, two-digit month and two-digit day joined by
        // hyphens; the half-day text is appended after this.
        dateFormate = new SimpleDateFormat("yyyy-MM-dd");

        // Stores the picked date in the shared calendar, then updateDate writes it into the active
        // field and opens the half-day dialog.
        DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);
                updateDate();
            }
        };

        dateDialog = new DatePickerDialog(this, R.style.DialogStyle, dateSet, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Both buttons append the period after the date that updateDate has just written. Because
        // updateDate replaces the whole text with setText, picking again does not stack suffixes.
        AlertDialog.Builder halfDayBuilder = new AlertDialog.Builder(this)
                .setNegativeButton("上午", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectTime == 1) {
                            // The field then reads as the date, a space and the period, and submit
                            // sends it unchanged as the start time.
                            startTime.append(" 上午");
                        } else {
                            endTime.append(" 上午");
                        }
                    }
                })
                .setPositiveButton("下午", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectTime == 1) {
                            startTime.append(" 下午");
                        } else {
                            endTime.append(" 下午");
                        }
                    }
                })
                .setMessage("请选择时段");
        halfDayDialog = halfDayBuilder.create();

        // Neither dialog can be dismissed by touching outside or pressing back, so each closes
        // only through its own buttons.
        halfDayDialog.setCanceledOnTouchOutside(false);
        halfDayDialog.setCancelable(false);

        dateDialog.setCanceledOnTouchOutside(false);
        dateDialog.setCancelable(false);

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Seeds the list with the add tile, which the click handler below recognises by its last
        // position.
        ImageListData imageListData = new ImageListData();
        imageListData.setResId(R.mipmap.add);
        mImageList.add(imageListData);
        mAdapter = new AllImageAdapter(this, mImageList, new PopUpListener() {
            @Override
            public void popUp() {
            }
        });
        imageGridView.setAdapter(mAdapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AllImageAdapter adapter = (AllImageAdapter) parent.getAdapter();
                // The last grid cell is always the add tile, so a tap there means adding a photo.
                if (position == adapter.getCount() - 1) {
                    // A count of IMAGE_MAX_SIZE + 1 (4) means three real images plus the tile, so
                    // no more are allowed.
                    if (mAdapter.getCount() == IMAGE_MAX_SIZE + 1) {
                        ToastUtil.showToast(ForLeaveActivity.this, "最多只能上传三张图片!", Toast.LENGTH_SHORT);
                    } else {
                        BottomPopView bottomPopView = new BottomPopView(ForLeaveActivity.this, forleave_header) {
                            @Override
                            public void onTopButtonClick() {
                                // Runtime permissions exist from API 23, so only those versions
                                // check the camera permission before opening the camera.
                                if (Build.VERSION.SDK_INT > 22) {
                                    //申请相机权限
                                    if (ContextCompat.checkSelfPermission(ForLeaveActivity.this, Manifest.permission.CAMERA)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        dismiss();
                                        // Only the permission request is made in this branch; the
                                        // camera is not opened here.
                                        ActivityCompat.requestPermissions(ForLeaveActivity.this, new String[]{Manifest.permission.CAMERA},
                                                LOCAL);
                                    } else {
                                        openCamera();
                                        dismiss();
                                    }
                                } else {
                                    openCamera();
                                    dismiss();
                                }
                            }

                            @Override
                            public void onBottomButtonClick() {
                                Intent intent = new Intent(ForLeaveActivity.this, MultiSelectImageActivity.class);
                                // How many more images may be picked: 4 minus the list size. With
                                // one photo attached the size is 2, so 2 more are allowed.
                                intent.putExtra("selectNum", IMAGE_MAX_SIZE + 1 - mImageList.size());
                                ForLeaveActivity.this.startActivityForResult(intent, LOCAL);
                                dismiss();
                            }
                        };
                        // Hides the keyboard before the bottom sheet appears, using the window
                        // token of the view that has focus.
                        if (inputManager.isActive()) {
                            inputManager.hideSoftInputFromWindow(ForLeaveActivity.this.getCurrentFocus().getWindowToken(), 0);
                        }
                        bottomPopView.setTopText("拍照");
                        bottomPopView.setBottomText("选择图片");
                        bottomPopView.show();
                    }
                } else {
                    // Copies the list without the add tile. Because real images come first, the
                    // tapped position is also their index in the copy.
                    List<ImageListData> imageLDatas = new ArrayList<>();
                    imageLDatas.addAll(mImageList);
                    imageLDatas.remove(imageLDatas.size() - 1);
                    Intent intent = new Intent(ForLeaveActivity.this, ActivityImageList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("imageList", (Serializable) imageLDatas);
                    bundle.putInt("position", position);
                    bundle.putBoolean("delete", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REFRESH);
                }
            }
        });

    }

    //打开相机
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamp file name gives each shot its own file in the app image directory.
        File file = new File(BabyInPalmApplication.getImageDir(), System.currentTimeMillis() + ".jpg");
        imagePath = file.getAbsolutePath();
        // Below API 23 the camera gets a file Uri. From 23 it gets a FileProvider content Uri,
        // whose authority must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT < 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            Uri uri = FileProvider.getUriForFile(getBaseContext(), "com.sydefen.babyinpalm.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, CAMERA);
    }

    /**
     * Writes the calendar date into the field chosen by selectTime, overwriting any earlier date
     * and half-day text, then asks for the half-day period.
     */
    private void updateDate() {
        if (selectTime == 1) {
            startTime.setText(dateFormate.format(calendar.getTime()));
        } else {
            endTime.setText(dateFormate.format(calendar.getTime()));
        }
        halfDayDialog.show();
    }

    private void initView() {
        stu_name = (TextView) findViewById(R.id.stu_name);
        forleave_type = (RadioGroup) findViewById(R.id.forleave_type);
        forleave_data = (EditText) findViewById(R.id.forleave_data);
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        forleave_content = (CountEditTextWithoutEmoji) findViewById(R.id.forleave_content);
        // Sets the limit on the reason text to 200 characters.
        forleave_content.setTEXT_MAX_SIZE(200);
        imageGridView = (AutoHeightGridView) findViewById(R.id.imageGridView);
        tec_name = (TextView) findViewById(R.id.tec_name);
        forleave_header = (UsualHeaderLayout) findViewById(R.id.forleave_header);

        // The emoji popup is built against the inner EditText of the content view, with the header
        // as its root view.
        popup = EmojiPopup.Builder.fromRootView(forleave_header).build(forleave_content.getEditText());

        findViewById(R.id.forleave_startTime).setOnClickListener(this);
        findViewById(R.id.forleave_endTime).setOnClickListener(this);
        stu_name.setOnClickListener(this);
        tec_name.setOnClickListener(this);
        findViewById(R.id.forleave_submit).setOnClickListener(this);

        // Blocking progress dialog shown by AddDataAsync while the request runs; it cannot be
        // cancelled.
        waitingDialog = new WaitingDialog(this,R.style.DialogStyle);
        waitingDialog.setText("正在提交申请");
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: child list, reviewer
     * list, duration, start, end, then reason.
     */
    private void submit(){
        if(GetChildDao.students == null ||GetChildDao.students.size() == 0){
            ToastUtil.showToast(this,"没有学生信息",Toast.LENGTH_SHORT);
            return;
        }
        if(GetConnectorDao.datas == null ||GetConnectorDao.datas.size() == 0){
            ToastUtil.showToast(this,"没有审核人信息",Toast.LENGTH_SHORT);
            return;
        }
        // Reads the current selections. The static lists were just checked to be non-empty, and
        // both positions default to 0.
        Student student = GetChildDao.students.get(Stu_position);
        ConnectData data = GetConnectorDao.datas.get(Tec_position);

        String time = forleave_data.getText().toString().trim();
        if(TextUtils.isEmpty(time)){
            ToastUtil.showToast(this,"请假时长不能为空",Toast.LENGTH_SHORT);
            return;
        }
        // Durations under half a day are raised to 0.5, and the value is resent in float form. For
        // example "0.2" becomes "0.5" and "1" becomes "1.0". Text that is no number, such as a lone
        // ".", is refused.
        float t;
        try {
            t = Float.valueOf(time);
        } catch (NumberFormatException e) {
            ToastUtil.showToast(this,"请假时长不正确",Toast.LENGTH_SHORT);
            return;
        }
        if (t < 0.5){
            t = 0.5f;
        }
        time = "" + t;

        String start = startTime.getText().toString().trim();
        String end = endTime.getText().toString().trim();
        String forleave_contentText = forleave_content.getText().trim();

        // The grade id is taken from the selected child, not entered on the form.
        String grade_id = student.getGrade_id();

        if(TextUtils.isEmpty(start)){
            ToastUtil.showToast(this,"请选择开始时间",Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(end)){
            ToastUtil.showToast(this,"请选择结束时间",Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(forleave_contentText)){
            ToastUtil.showToast(this,"请假原因不能为空",Toast.LENGTH_SHORT);
            return;
        }

        // The argument order must match the indexes read in doInBackground: 0 student id, 1 type,
        // 2 duration, 3 start, 4 end, 5 reason, 6 reviewer id, 7 grade id. A new cached thread
        // pool is created for each submit.
        new AddDataAsync(this, this, mImageList).executeOnExecutor(Executors.newCachedThreadPool(),
                student.getId(), "" + types, time,
                start, end, forleave_contentText, data.getId(), grade_id
                );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forleave_startTime://start time
                selectTime = 1;
                // Reopens the picker on the calendar's current value, which is the last date
                // picked in either field.
                dateDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
                break;
            case R.id.forleave_endTime://end time
                selectTime = 2;
                dateDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
                break;
            case R.id.forleave_submit:
                submit();
                break;
            case R.id.stu_name:
                // Shows the list as a dropdown under the tapped name, centred horizontally.
                childPopupWindow.showAsDropDown(v,0,0,Gravity.CENTER_HORIZONTAL);
                break;
            case R.id.tec_name:
                teacherPopupWindow.showAsDropDown(v,0,0,Gravity.CENTER_HORIZONTAL);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the base implementation.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or picker, leave the list as it
        // is.
        if (resultCode == RESULT_OK) {
            if (requestCode == LOCAL) {
                // Each returned path becomes an entry inserted before the add tile. With the list
                // holding one image and the tile (count 2), new entries go in at index 1.
                List<String> imageUrlList = (List<String>) data.getSerializableExtra("selectImageList");
                if (imageUrlList != null && imageUrlList.size() > 0) {
                    List<ImageListData> tempImageList = new ArrayList<>();
                    for (String url : imageUrlList) {
                        ImageListData imageLData = new ImageListData();
                        imageLData.setUrl(url);
                        tempImageList.add(imageLData);
                    }
                    mImageList.addAll(mAdapter.getCount() - 1, tempImageList);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == CAMERA) {
                String url;
                // When a file path was set, the full-size photo is at imagePath, and the broadcast
                // asks the media scanner to index that file.
                if (imagePath != null && !imagePath.isEmpty()) {
                    url = imagePath;
                    //让图库更新
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                } else {
                    //获得的是缩略图，质量极低
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    // The thumbnail bitmap is saved through MediaStore, and the returned content
                    // Uri is turned into a file path for the list.
                    url = ImageResUtils.getRealFilePath(this, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null)));
                }
                ImageListData imageLData = new ImageListData();
                imageLData.setUrl(url);
                // The photo goes in just before the add tile, keeping the tile last.
                mImageList.add(mAdapter.getCount() - 1, imageLData);
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == REFRESH) {
                // The preview returns the remaining images. The list is rebuilt only when the
                // count differs from the current image count, which is what happens after
                // deletions.
                List<ImageListData> finalImageLDatas = (List<ImageListData>) data.getSerializableExtra("finalImageList");
                if (finalImageLDatas.size() != mImageList.size() - 1) {
                    mImageList.clear();
                    ImageListData imageListData = new ImageListData();
                    imageListData.setResId(R.mipmap.add);
                    mImageList.add(imageListData);
                    // Inserting the returned images at index 0 puts them ahead of the freshly
                    // added tile, so the tile stays last.
                    mImageList.addAll(0, finalImageLDatas);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }



    /**
     * A static nested class has no hidden reference to the activity; the activity is reached only
     * through the WeakReference.
     */
    private static class AddDataAsync extends AsyncTask<Object,Integer,Integer>{
        private WeakReference<ForLeaveActivity> weakActivity;
        /**
         * Scaled copies of the attached images, filled by scaleImageAndSave and sent with the
         * request.
         */
        private List<File> files = new ArrayList<>();
        /**
         * The same list object as the activity's mImageList, so its last entry is the add tile.
         */
        private List<ImageListData> imageListDataList;
        /**
         * Used only to find the cache directories in getTempDir.
         */
        private Context context;

        AddDataAsync(Context context,ForLeaveActivity activity,List<ImageListData> imageListDataList) {
            weakActivity = new WeakReference<>(activity);
            this.imageListDataList = imageListDataList;
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Images are scaled on the worker thread before the request is built, so files is
            // ready when addData runs.
            scaleImageAndSave();
            String student_id = (String) params[0];
            String types = (String) params[1];
            String day = (String) params[2];
            String start_time = (String) params[3];
            String end_time = (String) params[4];
            String content = (String) params[5];
            String review_id = (String) params[6];
            String grade_id = (String) params[7];

            try {
                int code = ForLeaveDao.addData(student_id,types,day,start_time,end_time,content,review_id,grade_id,files);
                // A result of 0 means success and -1 triggers a re-login; any other code maps to
                // server_error. The returned value is a string resource id that onPostExecute
                // shows.
                switch (code){
                    case 0:
                        return R.string.upload_success;
                    case -1:
                        // Logs in again with the stored phone and password. -1 maps to login_error
                        // and -2 to server_error; any other result falls through to one retry.
                        int loginCode = LoginDao.login(LoginDao.user.getPhone(),LoginDao.user.getPassword());
                        // After a successful re-login the upload is sent once more.
                        if (loginCode == -1){
                            return R.string.login_error;
                        }else if(loginCode == -2){
                            return R.string.server_error;
                        }
                        code = ForLeaveDao.addData(student_id,types,day,start_time,end_time,content,review_id,grade_id,files);
                        if (code == 0){
                            return R.string.upload_success;
                        }
                        // A second -1 after a successful re-login is shown as account_exception,
                        // and any other failure as server_error.
                        return code == -1 ? R.string.account_exception : R.string.server_error;
                    default:
                        return R.string.server_error;
                }
            } catch (IOException e) {
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground and shows the waiting dialog while the
            // request runs.
            if (weakActivity.get().waitingDialog != null){
                weakActivity.get().waitingDialog.startAnimate();
                weakActivity.get().waitingDialog.show();
            }
        }

        private void scaleImageAndSave() {
            // A size of 1 means only the add tile is present, so nothing is scaled and files stays
            // empty.
            if (imageListDataList.size() == 1) {
                return;
            }
            String tempDir = getTempDir();
            files.clear();
            // Skips the last entry, the add tile. Output names are scale_image_0 to scale_image_2
            // and are reused each time, so a later submit overwrites them. Each image is scaled
            // with 640 and 480 and the value getBitmapDegree returns for the same path.
            for (int i = 0; i < imageListDataList.size() - 1; i++) {
                ImageListData imageListData = imageListDataList.get(i);
                StringBuffer buffer = new StringBuffer();
                buffer.append(tempDir).append("/").append("scale_image_").append(i).append(".jpg");
                File file = ImageResUtils.scaleBitmapAuto(imageListData.getUrl(), buffer.toString(), 640, 480,
                        ImageResUtils.getBitmapDegree(imageListData.getUrl()));
                files.add(file);
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A screen that was left meanwhile has no dialog or screen to update.
            if (weakActivity.get() == null || weakActivity.get().isDestroyed()) {
                return;
            }
            // The dialog is dismissed before any navigation, so it does not outlive the screen.
            weakActivity.get().waitingDialog.dismiss();
            weakActivity.get().waitingDialog.stopAnimate();
            int messageId = integer;
            ToastUtil.showToast(weakActivity.get(), messageId, Toast.LENGTH_SHORT);

            // account_exception and login_error both open the login screen, and this screen stays
            // open underneath it.
            if(messageId == R.string.account_exception || messageId == R.string.login_error){
                Intent intent = new Intent(weakActivity.get(), ActivityLogin.class);
                weakActivity.get().startActivity(intent);
            }
            // On success the record list opens and this form is finished, so back does not return
            // to it.
            if (messageId == R.string.upload_success){
                Intent intent = new Intent(weakActivity.get(), ForLeaveRecordActivity.class);
                weakActivity.get().startActivity(intent);
                weakActivity.get().finish();
            }

            // Drops the image list and the activity reference once the result has been handled.
            imageListDataList = null;
            weakActivity.clear();
            weakActivity = null;
        }

        /**
         * Uses the external cache when storage is mounted or not removable, and the internal cache
         * otherwise. Creates the image_temp folder if it is missing and returns its absolute path.
         */
        private String getTempDir() {
            File file;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)
                    || !Environment.isExternalStorageRemovable()) {
                file = new File(context.getExternalCacheDir(), "image_temp");
            } else {
                file = new File(context.getCacheDir(), "image_temp");
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }

    }
}
