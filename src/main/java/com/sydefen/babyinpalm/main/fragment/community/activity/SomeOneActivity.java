/*
 * Shows a profile page for either an interest circle (type "topic") or a person, picked by the
 * intent extras "id" and "type", with the subject's header data above a list of their posts.
 * onCreate reads the extras, and initData starts SomeOneAsync for the header and triggers the
 * first list refresh. RhyLayout then calls back onRefresh and onLoadMore, whose tasks fill
 * intCircleList, the list the shared IntCircleAdapter reads. Touch handlers shrink or grow the
 * background image between two measured heights, and ChangeHeader moves the icon, name and
 * description in step. Network work runs in static AsyncTasks that hold a WeakReference to the
 * activity, return an int code (0 for success, 2 for network error, 3 for data error) and update
 * views on the main thread. The title of the single menu item ("签到", "已签到", "关注", "已关注", "编辑") is
 * the state that decides which task a tap starts.
 */
package com.sydefen.babyinpalm.main.fragment.community.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.actitity.MultiSelectImageActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.BottomPopView;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.Goods;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.util.GetDefaultImg;
import com.sydefen.babyinpalm.common.util.ImageResUtils;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.community.adapter.IntCircleAdapter;
import com.sydefen.babyinpalm.main.fragment.community.dao.CircleDao;
import com.sydefen.babyinpalm.main.fragment.community.dao.IntCircleDao;
import com.sydefen.babyinpalm.main.fragment.community.dao.SomeOneDao;
import com.sydefen.babyinpalm.main.fragment.community.entity.Circle;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.sydefen.babyinpalm.main.fragment.community.entity.MCircle;
import com.sydefen.babyinpalm.main.fragment.community.fragment.InterestCircle;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;
import com.sydefen.babyinpalm.main.fragment.community.util.SignUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Acts as the RhyLayout listener (refresh, load-more and the TouchEven check) and as the touch
 * listener of both the list and the header, so a drag on either one resizes the header.
 */
public class SomeOneActivity extends BaseActivity implements RhyLayout.RhyListener,View.OnTouchListener{

    private static final String TAG = "SomeOneActivity";
    private RhyLayout someone_rhy;
    private Toolbar someone_toolbar;
    private ImageView someone_image;
    private CircleImageView someone_icon;
    private TextView concernNum,topicNum,interactNum,signNum;
    private TextView someone_name,concernText,topicText,interactText,signText,someone_descript;
    private LinearLayout someone_root,someone_ctlayout;
    private WaitingDialog dialog;
    /**
     * Images from the camera (request 1), the gallery (request 2) or request 3 are stored here.
     * Each fill clears the list first, so it holds only the last pick, and EditPersonalImg uploads
     * it and shows its first entry.
     */
    private List<ImageListData> mImageList = new ArrayList<>();
    private EditText descriptView;
    /**
     * Absolute path of the file the camera is told to write to. openCamera sets it and
     * onActivityResult reads it for request 1.
     */
    private String imagePath;
    private Space someone_space;
    private LinearLayout header_layout;
    private TableLayout someone_table;
    private LinearLayout minlayout;
    /**
     * Each task field keeps the latest instance of its kind so onDestroy can cancel it. Starting a
     * new one overwrites the reference.
     */
    private SomeOneAsync someOneAsync;
    private getTopicInfo getTopicInfo;
    private SomeOneRefreshAsync someOneRefreshAsync;
    private LoveAsync loveAsync;
    private DeleteItemAsync deleteItemAsync;
    private ReportAsync reportAsync;
    private SomeOneLoadMoreAsync someOneLoadMoreAsync;
    private JoinInAndOutAsync joinInAndOutAsync;
    private SignAsync signAsync;
    private EditPersonalImg editPersonalImg;
    private EditPersonalDescpt editPersonalDescpt;
   /**
    * Created by the first successful refresh and kept afterwards. Load-more, like and delete rely
    * on it already existing.
    */
   private IntCircleAdapter adapter;
    /**
     * Rows shown by the adapter: refresh replaces the contents, load-more appends, LoveAsync
     * removes a row and puts it back, and DeleteItemAsync removes one.
     */
    private List<IntCircle> intCircleList;
    private String id;
    private String type;
    /**
     * Computed once in onCreate, before any task starts. getTopicInfo reads it to choose between
     * "已签到" and "签到".
     */
    private boolean isSign;
    /**
     * builder is reused, both for the confirmation to replace the background image and for the
     * per-post action menu.
     */
    private AlertDialog.Builder builder,builderEdit;
    private AlertDialog dialogEdit;
    /**
     * maxY and minY are the expanded and collapsed heights of the header image. Zero means not yet
     * measured. They are filled together with spX..layoutY on the first touch, because views have
     * no size before layout.
     */
    private float maxY=0;
    /**
     * The sp* values are the collapsed targets, taken from the position and width of
     * someone_space. iconX/iconY/icw, txX/txY, DtxY and layoutY are the expanded positions of the
     * icon, name, description and content layout.
     */
    private float minY=0;
    private final int REFRESH=3;

    /**
     * Views are bound before the extras are read, so every task started below finds its views
     * ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_someone);
        initView();
      id=getIntent().getStringExtra("id");
        type=getIntent().getStringExtra("type");
        // An empty type closes the page without loading anything. Otherwise the sign state is read
        // before initData, so it is known by the time the menu fetch finishes.
        if(type.isEmpty()){
            finish();
        }else {
            isSign= SignUtil.isSign(id);
            initData();
        }

}

    /**
     * 初始化数据信息*/
    private void initData() {
        // The list exists before any task starts, so the refresh result always has a target to
        // copy into.
        intCircleList = new ArrayList<>();
        someOneAsync=new SomeOneAsync(this);
        // Every task in this class is started on a freshly created cached thread pool rather than
        // AsyncTask's serial default. Because of this, the header fetch and the list refresh run
        // at the same time.
        someOneAsync.executeOnExecutor(Executors.newCachedThreadPool(),id,type);
        // setRefresh(true) shows the loading state, and onRefresh is called directly to start the
        // first page. SomeOneRefreshAsync turns the loading state off when it finishes.
        someone_rhy.setRefresh(true);
        someone_rhy.onRefresh();

    }


    /**
     * 初始化视图信息*/
    private float spX=0,spY=0,iconX=0,iconY=0,spw=0,icw=0,txX=0,txY=0,DtxY=0,layoutY=0;
    private void initView() {
        someone_rhy=(RhyLayout)findViewById(R.id.someone_rhy);
        someone_rhy.setRhyListener(this);
        someone_rhy.setOnTouchListener(this);
        someone_name=(TextView)findViewById(R.id.someone_name);
        someone_toolbar=(Toolbar)findViewById(R.id.someone_toolbar);
        // The title is blanked so the toolbar shows only the up arrow over the header.
        someone_toolbar.setTitle("");
        setSupportActionBar(someone_toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        someone_image=(ImageView)findViewById(R.id.someone_image);
        someone_icon=(CircleImageView)findViewById(R.id.someone_icon);
        concernNum=(TextView)findViewById(R.id.concernNum);
        topicNum=(TextView)findViewById(R.id.topicNum);
        interactNum=(TextView)findViewById(R.id.interactNum);
        signNum=(TextView)findViewById(R.id.signNum);
        header_layout=(LinearLayout)findViewById(R.id.header_layout);
        header_layout.setOnTouchListener(this);
        someone_space=(Space)findViewById(R.id.someone_space);
        concernText=(TextView)findViewById(R.id.concernText);
        topicText=(TextView)findViewById(R.id.topicText);
        interactText=(TextView)findViewById(R.id.interactText);
        signText=(TextView)findViewById(R.id.signText);
        someone_descript=(TextView)findViewById(R.id.someone_descript);
        someone_root=(LinearLayout)findViewById(R.id.someone_root);
        // A single waiting dialog, labelled as uploading, is shown by EditPersonalImg while the
        // new background is scaled and sent.
        dialog=new WaitingDialog(this,R.style.DialogStyle);
        dialog.setText("上传中");
        // One EditText is reused by the description dialog for the whole activity. The length
        // filter caps a description at 20 characters.
        descriptView=new EditText(this);
        descriptView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        builderEdit=new AlertDialog.Builder(this);
        builderEdit.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the current text through EditPersonalDescpt. The description
                // view changes only when the server reports success.
                editPersonalDescpt=new EditPersonalDescpt(SomeOneActivity.this);
                editPersonalDescpt.executeOnExecutor(Executors.newCachedThreadPool(),descriptView.getText().toString());

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setTitle("修改个人简介").setView(descriptView);
        // The dialog is built once here and shown again each time the menu item reads "编辑".
        dialogEdit=builderEdit.create();
        someone_ctlayout=(LinearLayout)findViewById(R.id.someone_ctlayout);
        someone_table=(TableLayout)findViewById(R.id.someone_table);
        minlayout=(LinearLayout)findViewById(R.id.minlayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_someone,menu);
        MenuItem menuItem=menu.findItem(R.id.someone_sign);
        // Visitors (empty token) keep the title from the menu XML. On their own page a logged-in
        // user gets "编辑". For anyone else, getTopicInfo fetches the subscription state and sets
        // the title later, disabling the item until then.
        if(!BabyInPalmApplication.getToken().equals("")){
            if(id.equals(LoginDao.user.getId())){
                menuItem.setTitle("编辑");
            }else {
                getTopicInfo=new getTopicInfo(this,menuItem);
                getTopicInfo.executeOnExecutor(Executors.newCachedThreadPool());
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The current time is the cursor, so the newest page is requested. The parameter order
        // (time, type, id) matches what SomeOneRefreshAsync passes to SomeOneDao.getSomeOneTopic.
        someOneRefreshAsync=new SomeOneRefreshAsync(this);
        someOneRefreshAsync.executeOnExecutor(Executors.newCachedThreadPool(),System.currentTimeMillis()+"",type,id);
    }

    @Override
    public void onLoadMore() {
        someOneLoadMoreAsync=new SomeOneLoadMoreAsync(this);
        // The time of the last loaded post is the cursor for the next page, so at least one post
        // must already be in the list. Refresh enables load-more only after a page of 10 or more
        // posts.
        someOneLoadMoreAsync.executeOnExecutor(Executors.newCachedThreadPool(), intCircleList.get(intCircleList.size() - 1).getTime(),type,id);

    }

    @Override
    public boolean TouchEven(MotionEvent event) {
        // Measures once, at the first touch, when layout sizes are known. If either height is
        // still zero, it measures again on the next touch.
        if(maxY==0||minY==0){
            maxY = someone_image.getHeight();
            minY = someone_table.getHeight()+someone_toolbar.getHeight();
            spX= someone_space.getX();
            spY=someone_space.getY();
            iconX= someone_icon.getX();
            iconY= someone_icon.getY();
            spw= someone_space.getWidth();
            icw= someone_icon.getWidth();
            txX= someone_name.getX();
            txY= someone_name.getY();
            DtxY=someone_descript.getY();
            layoutY=someone_ctlayout.getY();
            LogUtil.d(TAG, "最大高:" + maxY + "最小高" + minY + "spx:" + spX + "spY:" + spY);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Finger-down records the starting image height and raw Y. Later moves are
                // measured against these values, not against the previous event.
                imageY=someone_image.getHeight();
                startY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dstY = startY - event.getRawY();
                ViewGroup.LayoutParams layoutParams = someone_image.getLayoutParams();
                if (dstY > 0&&layoutParams.height>minY||dstY<0&&layoutParams.height<maxY) {
                    return true;
                }
                // At or beyond either bound the header cannot move further in that direction, so
                // false is returned. Any action other than down and move also ends in false.
                if(layoutParams.height>=maxY)
                {
                    return false;
                }
                if(layoutParams.height<=minY){
                    return false;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.someone_sign:
                // Visitors get a toast and no request. For logged-in users the current title
                // decides the action, and "已签到" matches no branch, so it does nothing.
                if(BabyInPalmApplication.getToken().isEmpty()) {
                    ToastUtil.showToast(this,R.string.vistor_tp1,Toast.LENGTH_SHORT);
                    return true;
                }
                if(item.getTitle().equals("签到")){
                    signAsync=new SignAsync(this,item);
                    signAsync.executeOnExecutor(Executors.newCachedThreadPool(),id);
                }else if(item.getTitle().equals("关注")||item.getTitle().equals("已关注")){
                    joinInAndOutAsync=new JoinInAndOutAsync(this,type,item);
                    joinInAndOutAsync.executeOnExecutor(Executors.newCachedThreadPool(),id);
                }else if(item.getTitle().equals("编辑")){
                    // The dialog is pre-filled with the current description, and the cursor is
                    // placed at its end.
                    descriptView.setText(someone_descript.getText().toString());
                    descriptView.setSelection(descriptView.getText().length());
                    dialogEdit.show();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Image height and raw Y saved at finger-down, shared by onTouch and ChangeHeader.
     */
    private float imageY;
    private float startY;
    /**
     * Sets the image height to v and derives a fraction f = (height - minY) / (maxY - minY): 0
     * when collapsed, 1 when expanded. Every other view is placed by that fraction. Example: minY
     * 200, maxY 600, v 400 gives f 0.5, image alpha 0.65 and description alpha 0.5.
     */
    private void ChangeHeader(float v){
        ViewGroup.LayoutParams layoutParams = someone_image.getLayoutParams();
        layoutParams.height = (int)v;
        someone_image.setLayoutParams(layoutParams);
        // The image fades only down to 0.3 when collapsed, while the description fades out fully.
        someone_image.setAlpha((float)(0.3+0.7*((layoutParams.height-minY)/(maxY-minY))));
        someone_descript.setAlpha((layoutParams.height-minY)/(maxY-minY));
        // Values above 0.95 are snapped to 1, so a fully expanded header is opaque and the strip
        // colour below becomes fully transparent.
        if(someone_image.getAlpha()>0.95){
            someone_image.setAlpha(1);
        }
        // removeY is how far the image shrank since finger-down, so imageY - removeY is just the
        // new height. Every interpolation below therefore uses the same fraction f.
        float removeY=imageY-layoutParams.height;

        // The strip gets a fixed colour whose alpha is 255 × (1 - image alpha), capped at 255.
        // Example: image alpha 0.65 gives alpha 89.
        minlayout.setBackgroundColor(Color.argb((int)(255*(1- someone_image.getAlpha()))>=255?255:(int)(255*(1- someone_image.getAlpha())),70,195,235));
        // The icon slides in a straight line from the spacer's position (collapsed) to its
        // measured position (expanded).
        someone_icon.setX(spX+((imageY-removeY)-minY)/(maxY-minY)*(iconX-spX));
        someone_icon.setY(spY+((imageY-removeY)-minY)/(maxY-minY)*(iconY-spY));
        ViewGroup.LayoutParams layoutParams1 = someone_icon.getLayoutParams();
        // The icon stays square while its size moves between the spacer width and its original
        // width.
        layoutParams1.height = (int)(spw+((imageY-removeY)-minY)/(maxY-minY)*(icw-spw));
        layoutParams1.width = (int)(spw+((imageY-removeY)-minY)/(maxY-minY)*(icw-spw));;
        someone_icon.setLayoutParams(layoutParams1);
        // When collapsed, the name sits 10 px right of the shrunken icon and a quarter of the
        // icon's width below its top. When expanded, it returns to its measured spot.
        someone_name.setX(spX+spw+10+((imageY-removeY)-minY)/(maxY-minY)*(txX-(spX+spw+10)));
        someone_name.setY(spY+spw/4+((imageY-removeY)-minY)/(maxY-minY)*(txY-(spY+spw/4)));
        someone_descript.setY(spY+((imageY-removeY)-minY)/(maxY-minY)*(DtxY-spY));
        LogUtil.d(TAG,"lX:"+ someone_icon.getX()+"lY:"+ someone_icon.getY());
        // The content layout moves from 0 (collapsed) to its measured Y (expanded).
        someone_ctlayout.setY(((imageY - removeY) - minY)/(maxY-minY)*layoutY);
    }

    /**
     * During a move, the header follows the finger: new height = starting height - dstY, then it
     * is clamped to minY..maxY. Releasing mid-way animates to the bound in the drag direction, and
     * a tap without movement on one's own page opens the background picker. Every event is
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(maxY==0||minY==0){
            maxY = someone_image.getHeight();
            minY = someone_table.getHeight()+someone_toolbar.getHeight();
            spX= someone_space.getX();
            spY=someone_space.getY();
            iconX= someone_icon.getX();
            iconY= someone_icon.getY();
            spw= someone_space.getWidth();
            icw= someone_icon.getWidth();
            txX= someone_name.getX();
            txY= someone_name.getY();
            DtxY=someone_descript.getY();
            layoutY=someone_ctlayout.getY();
            LogUtil.d(TAG, "最大高:" + maxY + "最小高" + minY + "spx:" + spX + "spY:" + spY);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                imageY=someone_image.getHeight();
                startY=event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dstY=startY-event.getRawY();
                LogUtil.d(TAG,"滑动距离"+dstY);
                ViewGroup.LayoutParams layoutParams = someone_image.getLayoutParams();
                // A drag up shrinks the header and removes the dark backgrounds behind the name
                // and counts. A drag down grows it and puts them back.
                if(dstY>0&&layoutParams.height>minY)
                {
                    layoutParams.height=(int)(imageY-dstY);
                    ChangeHeader(imageY-dstY);
                    someone_name.setBackground(null);
                    someone_table.setBackground(null);
                }
                if(dstY<0&&layoutParams.height<maxY){
                    layoutParams.height=(int)(imageY-dstY);
                    ChangeHeader(imageY - dstY);
                    someone_name.setBackground(getResources().getDrawable(R.drawable.rectangle_solide_black));
                    someone_table.setBackground(getResources().getDrawable(R.drawable.rectangle_solide_black));
                }
                // At or above the maximum, the measured positions are restored exactly rather than
                // computed, so the expanded layout matches where the views started.
                if(layoutParams.height>=maxY)
                {
                    layoutParams.height = (int) maxY;
                    someone_image.setLayoutParams(layoutParams);
                    someone_icon.setX(iconX);
                    someone_icon.setY(iconY);
                    ViewGroup.LayoutParams layoutParams1 = someone_icon.getLayoutParams();
                    layoutParams1.height = (int)icw;
                    layoutParams1.width = (int)icw;;
                    someone_icon.setLayoutParams(layoutParams1);
                    someone_name.setX(txX);
                    someone_name.setY(txY);
                    someone_descript.setY(DtxY);
                    someone_ctlayout.setY(layoutY);
                    someone_name.setBackground(getResources().getDrawable(R.drawable.rectangle_solide_black));
                    someone_table.setBackground(getResources().getDrawable(R.drawable.rectangle_solide_black));
                }
                // At or below the minimum, the collapsed positions are set directly. These are the
                // same values ChangeHeader gives for f = 0.
                if(layoutParams.height<=minY){
                    layoutParams.height = (int) minY;
                    someone_image.setLayoutParams(layoutParams);
                    someone_icon.setX(spX);
                    someone_icon.setY(spY);
                    ViewGroup.LayoutParams layoutParams1 = someone_icon.getLayoutParams();
                    layoutParams1.height = (int)spw;
                    layoutParams1.width = (int)spw;;
                    someone_icon.setLayoutParams(layoutParams1);
                    someone_name.setX(spX+spw+10);
                    someone_name.setY(spY+spw / 4 );
                    someone_descript.setY(spY);
                    someone_ctlayout.setY(0);
                    someone_name.setBackground(null);
                    someone_table.setBackground(null);

                }
                break;
            // A release part-way through a drag finishes it with a 300 ms animation, and every
            // frame goes through ChangeHeader. Example: dragging up and releasing at a height of
            // 450 animates 450 → minY.
            case MotionEvent.ACTION_UP:
                dstY=startY-event.getRawY();
                layoutParams = someone_image.getLayoutParams();
                if(dstY>0&&layoutParams.height>minY){
                    ValueAnimator an1 = ValueAnimator.ofFloat(someone_image.getHeight(),minY);
                    an1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value=(Float)animation.getAnimatedValue();
                            ChangeHeader(value);
                        }
                    });
                    an1.setDuration(300L);
                    an1.start();
                }
                if(dstY<0&&layoutParams.height<maxY){
                    ValueAnimator an1 = ValueAnimator.ofFloat(someone_image.getHeight(),maxY);
                    an1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value=(Float)animation.getAnimatedValue();
                            ChangeHeader(value);
                        }
                    });
                    an1.setDuration(300L);
                    an1.start();
                }
                // Exact equality with 0 means a plain tap, so any movement, even a fraction of a
                // pixel, suppresses the popup. Only the owner of the page can change its
                // background.
                if(dstY==0&&id.equals(LoginDao.user.getId())) {
                    BottomPopView bottomPopView = new BottomPopView(SomeOneActivity.this, someone_root) {
                        @Override
                        public void onTopButtonClick() {
                            // API 23 and above need the camera permission at runtime. Request code
                            // 1 is handled in onRequestPermissionsResult, which opens the camera
                            // once the permission is granted.
                            if (Build.VERSION.SDK_INT > 22) {//判断是否是6.0以上
                                if (ContextCompat.checkSelfPermission(SomeOneActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    dismiss();
                                    ActivityCompat.requestPermissions(SomeOneActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                                } else {
                                    openCamera();
                                    dismiss();
                                }
                            } else {//6.0 以下
                                openCamera();
                                dismiss();
                            }
                        }

                        @Override
                        public void onBottomButtonClick() {
                            // Opens the image picker limited to one image. Request code 2 is
                            // handled in onActivityResult.
                            Intent intent = new Intent(SomeOneActivity.this, MultiSelectImageActivity.class);
                            intent.putExtra("selectNum", 1);
                            startActivityForResult(intent, 2);
                            dismiss();
                        }
                    };
                    bottomPopView.setTopText("拍照");
                    bottomPopView.setBottomText("选择图片");
                    bottomPopView.show();
                }
        }
        return true;
    }
    /**
     * Marks the result as OK with "refresh" true, so the caller can reload its own list. It is
     * called after a follow, a like or a delete.
     */
    private void isTouch(){
        Intent intent = new Intent(this, InterestCircle.class);
        intent.putExtra("refresh", true);
        setResult(RESULT_OK, intent);
    }

    /**
     * The camera writes a full-size photo to a timestamped file in the app image directory. Below
     * API 23 a file Uri is passed, and from API 23 a FileProvider Uri whose authority must match
     * the provider declared for the app.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(BabyInPalmApplication.getImageDir(), System.currentTimeMillis() + ".jpg");
        imagePath = file.getAbsolutePath();
        if (Build.VERSION.SDK_INT < 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }else {
            Uri imageUri = FileProvider.getUriForFile(getBaseContext(), "com.sydefen.babyinpalm.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "请手动打开相机权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode== Activity.RESULT_OK)
        {
            if (requestCode == 2) { //多图像选择界面返回的结果
                // An empty or missing selection leaves the previous contents of mImageList
                // untouched.
                List<String> imageUrlList = (List<String>) data.getSerializableExtra("selectImageList");
                if (imageUrlList != null && imageUrlList.size() > 0) {
                    List<ImageListData> tempImageList = new ArrayList<>();
                    for (String url : imageUrlList) {
                        ImageListData imageLData = new ImageListData();
                        imageLData.setUrl(url);
                        tempImageList.add(imageLData);
                    }
                    mImageList.clear();
                    mImageList.addAll(tempImageList);
                }
            } else if (requestCode == 1) { //拍照返回的结果
                // With a known output path, the media scanner is told about the new file. Without
                // one, the thumbnail bitmap in the "data" extra is inserted into MediaStore and
                // resolved to a real file path.
                String path = imagePath;
                if (path == null || path.isEmpty()) {
                    Bundle bundle = data.getExtras();
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    String insertPhotoPath = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, null, null);
                    path = ImageResUtils.getRealFilePath(this, Uri.parse(insertPhotoPath));
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                }
                ImageListData imageLData = new ImageListData();
                imageLData.setUrl(path);
                mImageList.clear();
                mImageList.add(imageLData);
            }else if(requestCode==3){
                // Request 3 replaces the list with "finalImageList" only when that list is
                // non-empty.
                List<ImageListData> finalImageLDatas = (List<ImageListData>)
                        data.getSerializableExtra("finalImageList");
                if (finalImageLDatas.size()!=0) {
                    mImageList.clear();
                    mImageList.addAll(finalImageLDatas);
                }

            }
        }
        if(resultCode== Activity.RESULT_OK&&mImageList.size()!=0){
            builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The task receives the activity's own list object, so it uploads
                            // whatever the list holds when the task runs.
                            editPersonalImg=new EditPersonalImg(SomeOneActivity.this,mImageList);
                            editPersonalImg.executeOnExecutor(Executors.newCachedThreadPool());
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setMessage("是否替换该背景图").show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (someOneAsync != null) {
            someOneAsync.cancel(true);
        }
        if (getTopicInfo != null) {
            getTopicInfo.cancel(true);
        }
        if (someOneRefreshAsync != null) {
            someOneRefreshAsync.cancel(true);
        }
        if (loveAsync != null) {
            loveAsync.cancel(true);
        }
        if (deleteItemAsync != null) {
            deleteItemAsync.cancel(true);
        }
        if (reportAsync != null) {
            reportAsync.cancel(true);
        }
        if (someOneLoadMoreAsync != null) {
            someOneLoadMoreAsync.cancel(true);
        }
        if (joinInAndOutAsync != null) {
            joinInAndOutAsync.cancel(true);
        }
        if (signAsync != null) {
            signAsync.cancel(true);
        }
        if (editPersonalDescpt != null) {
            editPersonalDescpt.cancel(true);
        }
        if (editPersonalImg != null) {
            editPersonalImg.cancel(true);
        }
    }

//上传图片
    private static class EditPersonalImg extends AsyncTask<String,Integer,Integer>{
        /**
         * Scales the chosen images, uploads them as the new background, and shows the first one
         * locally on success.
         */
        private WeakReference<SomeOneActivity> mac;
        /**
         * Scaled copies produced by scaleImageAndSave, in the same order as imageListDataList.
         */
        private List<File> files=new ArrayList<>();
        private List<ImageListData> imageListDataList;
        private EditPersonalImg(SomeOneActivity activity,List<ImageListData> imageListDataList){
            mac=new WeakReference<SomeOneActivity>(activity);
            this.imageListDataList=imageListDataList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mac.get().dialog.startAnimate();
            mac.get().dialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            scaleImageAndSave();
            try{
              return SomeOneDao.EditPerson(files);
            }catch (IOException i){
                 return 2;
            }catch(JSONException j){
                return 3;
            }
        }
        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            mac.get().dialog.stopAnimate();
            mac.get().dialog.dismiss();
            switch (response){
                case 0:
                    ImageListData data=imageListDataList.get(0);
                    mac.get().someone_image.setImageURI(Uri.parse(data.getUrl()));
                    break;
                case 2:
                    ToastUtil.showToast(mac.get(),R.string.net_error,Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                    break;
            }
        }
        /**
         * 将选中的图片缩放后缓存在本地临时文件夹中。
         */
        private void scaleImageAndSave() {
            // Each image is scaled with bounds of 640 × 480 and the rotation degree that
            // ImageResUtils.getBitmapDegree reads from it. It is saved as scale_image_<index>.jpg,
            // so every run overwrites the previous run's files by index.
            String tempDir = getTempDir();


            // Cleared first, so running again sends only this run's files.
            files.clear();
            for (int i = 0; i < imageListDataList.size(); i++) {
                ImageListData imageListData = imageListDataList.get(i);
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(tempDir).append("/");
                    stringBuffer.append("scale_image_").append(i).append(".jpg");
                    File file = ImageResUtils.scaleBitmapAuto(imageListData.getUrl(), stringBuffer.toString(), 640,
                            480,ImageResUtils.getBitmapDegree(imageListData.getUrl()));
                    files.add(file);
            }

        }

        /**
         * Uses the external cache when external storage is mounted or not removable, and the
         * internal cache otherwise. The image_temp subfolder is created on demand.
         */
        private String getTempDir() {
            File dir = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                dir = new File(mac.get().getExternalCacheDir(), "image_temp"); //SD卡上
            } else {
                dir = new File(mac.get().getCacheDir(), "image_temp");  //data/data下
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }

    }

    //修改个人简介
    private static class EditPersonalDescpt extends AsyncTask<String,Integer,Integer> {

        /**
         * Sends the new personal description and shows it once the server accepts it.
         */
        private WeakReference<SomeOneActivity> mac;
        /**
         * The text is saved during the background step so onPostExecute shows exactly what was
         * sent.
         */
        private String content;

        private EditPersonalDescpt(SomeOneActivity activity) {
            mac = new WeakReference<SomeOneActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                content=params[0];
                return SomeOneDao.EditPersonDescribe(content);
            } catch (IOException i) {
                return 2;
            } catch (JSONException j) {
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            switch (response) {
                case 0:
                    // The description may have been hidden by SomeOneAsync because it was empty,
                    // so a successful edit makes it visible again.
                    mac.get().someone_descript.setText(content);
                    if(mac.get().someone_descript.getVisibility()==View.GONE)
                    mac.get().someone_descript.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.showToast(mac.get(), R.string.data_error, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    //加入圈子或动态关注
private static class JoinInAndOutAsync extends AsyncTask<String,Integer,Integer>{
    /**
     * Joins a circle, or follows or unfollows a person, and updates the menu title and fan count.
     * The item is disabled while the request runs, so repeated taps cannot start overlapping
     * requests.
     */
    private WeakReference<SomeOneActivity> mac;
    private String type;
    private MenuItem item;
    public JoinInAndOutAsync(SomeOneActivity activity,String type,MenuItem item){
        this.item=item;
        mac=new WeakReference<SomeOneActivity>(activity);
        this.type=type;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        item.setEnabled(false);
    }

    @Override
    protected Integer doInBackground(String... params) {
            try {
               // A circle is always joined with "add". For a person, the title "关注" means follow
               // ("add") and any other title means unfollow ("reduce"). A NullPointerException
               // during the call returns 4.
               if(type.equals("topic")){
                   return CircleDao.JoinInCircle(params[0],"add");
               }else {
                   return CircleDao.JoinInPersonal(params[0],item.getTitle().equals("关注")?"add":"reduce");
               }

            } catch (IOException i) {
                return 2;
            } catch (JSONException j) {
                return 3;
            } catch (NullPointerException n){
               return 4;
            }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if(isCancelled())return;
        item.setEnabled(true);
        switch (integer){
            case 0:
                // After joining a circle the title becomes "签到", so the next tap signs in. For a
                // person, the title toggles and the fan count shown in interactNum moves by one.
                // Example: "12" becomes "13" on follow.
                if(mac.get().type.equals("topic")){
                    item.setTitle("签到");

                }else {
                    String count=mac.get().interactNum.getText().toString();
                    if(item.getTitle().equals("已关注")){
                        item.setTitle("关注");
                        mac.get().interactNum.setText(""+(Integer.valueOf(count)-1));

                    }else {
                        mac.get().interactNum.setText(""+(1+Integer.valueOf(count)));
                        item.setTitle("已关注");
                    }

                }
                mac.get().isTouch();
                 break;
            case 2:
                ToastUtil.showToast(mac.get(),R.string.net_error,Toast.LENGTH_SHORT);
                break;
            case 3:
                ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                break;
            case 4:
                // Code 4 asks the user to try again later.
                ToastUtil.showToast(mac.get(),"请稍后重试",Toast.LENGTH_SHORT);
                break;
        }
    }
}
 //获取用户关注和签到情况
 private static class getTopicInfo extends AsyncTask<String,Integer,Integer>{
     /**
      * Loads the user's subscribed circles or followed people and turns that into the menu title.
      * The item stays disabled until the answer arrives.
      */
     private WeakReference<SomeOneActivity> mac;
     private MenuItem item;

     private getTopicInfo(SomeOneActivity activity, MenuItem item) {
         this.item = item;
         mac = new WeakReference<SomeOneActivity>(activity);
     }

     @Override
     protected void onPreExecute() {
         super.onPreExecute();
         item.setEnabled(false);
     }

     @Override
     protected Integer doInBackground(String... params) {
         try {
             // The kind of list requested depends on the activity's type. The DAO is expected to
             // store it in CircleDao.bookcircles or CircleDao.bookmcircles.
             if(mac.get().type.equals("topic"))
             return CircleDao.SubCircle();
             else return CircleDao.SubPerson();
         } catch (IOException i) {
             return 2;
         } catch (JSONException j) {
             return 3;
         }
     }

     @Override
     protected void onPostExecute(Integer integer) {
         super.onPostExecute(integer);
         if (isCancelled()) return;
         item.setEnabled(true);
         switch (integer) {
             case 0:
                 // A subscribed circle gets "已签到" or "签到" from isSign, and a followed person gets
                 // "已关注". If no entry matches, the title from the menu XML is kept.
                 if(mac.get().type.equals("topic")){
                     for(Circle circle:CircleDao.bookcircles){
                         if(circle.getId().equals(mac.get().id)){
                                 if(mac.get().isSign)
                                     item.setTitle("已签到");
                                 else
                                     item.setTitle("签到");
                             break;
                         }
                     }

                 }else {
                     for(MCircle mCircle:CircleDao.bookmcircles){
                          if(mCircle.getId().equals(mac.get().id)){
                              item.setTitle("已关注");
                              break;
                          }
                     }
                 }
                 break;
             // Code 1 sets the title to "关注".
             case 1:
                 item.setTitle("关注");
                 break;
             case 2:
                     ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                 break;
             case 3:
                     ToastUtil.showToast(mac.get(), R.string.data_error, Toast.LENGTH_SHORT);
                 break;
         }
     }
 }
    //刷新
private static class SomeOneRefreshAsync extends AsyncTask<String,Integer,Integer> implements IntCircleAdapter.OnIntCircleClickListener{
    /**
     * Loads the first page of posts and, on its first success, creates the adapter with this task
     * as its click listener. That listener reaches the activity only through a weak reference.
     */
    private WeakReference<SomeOneActivity> mac;
    private SomeOneRefreshAsync(SomeOneActivity activity){
        mac=new WeakReference<SomeOneActivity>(activity);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            // The leading 1 and the three string parameters are passed to the DAO unchanged.
            // Load-more makes the same call with a different cursor.
            return SomeOneDao.getSomeOneTopic(1,params[0],params[1],params[2]);
        } catch (IOException i) {
            return 2;
        } catch (JSONException j) {
            return 3;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(isCancelled())return;
        mac.get().someone_rhy.setRefresh(false);
        switch (integer){
            case 0:
                // Fewer than 10 posts is taken to mean the last page: load-more is switched off
                // and the end marker shown. Example: 7 posts shows "-- end --", while 10 or more
                // keeps load-more on.
                if(SomeOneDao.intCircles.size()==0){
                    mac.get().someone_rhy.setEmptyView("暂无话题");
                }
                if (SomeOneDao.intCircles.size() < 10) {
                    mac.get().someone_rhy.setLoadMore(false);
                    mac.get().someone_rhy.noMore("-- end --");
                } else {
                    mac.get().someone_rhy.setLoadMore(true);
                    mac.get().someone_rhy.hasMore();
                }
                // The contents are replaced rather than the list object, so an existing adapter
                // keeps reading the same list and only needs notifying.
                mac.get().intCircleList.clear();
                mac.get().intCircleList.addAll(SomeOneDao.intCircles);
                if (mac.get().adapter == null) {
                    mac.get().adapter = new IntCircleAdapter(mac.get(), mac.get().intCircleList);
                    mac.get().adapter.setOnIntCircleClickListener(this);
                    mac.get().someone_rhy.setAdapter(mac.get().adapter);
                } else {
                    mac.get().adapter.notifyDataSetChanged();

                }
                break;
            case 2:
                ToastUtil.showToast(mac.get(),R.string.net_error,Toast.LENGTH_SHORT);
                break;
            case 3:
                ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                break;
        }
    }

    @Override
    public void onLove(int position, ImageView loveView, TextView number) {

        // Visitors get a toast. Otherwise LoveAsync gets this row's heart and count views so it
        // can update them directly.
        if (BabyInPalmApplication.getToken().equals("")) {
            ToastUtil.showToast(mac.get(), R.string.vistor_tp1, Toast.LENGTH_SHORT);
            return;
        }
        mac.get().loveAsync = new LoveAsync(mac.get(), loveView, number, position);
        mac.get().loveAsync.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onMenu(int position, View view) {
        // The first entry is "删除" on the user's own post and "举报" on anyone else's, followed by
        // "分享" and "取消". The choice index decides the action.
        mac.get().builder = new AlertDialog.Builder(mac.get());
        mac.get().builder.setItems(new CharSequence[]{mac.get().intCircleList.get(position).getUserId().equals(LoginDao.user.getId()) ? "删除" : "举报", "分享", "取消"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The post is looked up again by position when the user picks an action.
                final IntCircle intCircle = mac.get().intCircleList.get(position);
                if (which == 0) {
                    if (BabyInPalmApplication.getToken().equals("")) {
                        ToastUtil.showToast(mac.get(), R.string.vistor_tp1, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Own posts are deleted. Other posts are reported with the post id, its
                    // author's id and "0" as the third argument.
                    if (mac.get().intCircleList.get(position).getUserId().equals(LoginDao
                            .user.getId())) {

                       mac.get().deleteItemAsync = new DeleteItemAsync(mac.get(), position);
                        mac.get().deleteItemAsync.executeOnExecutor(Executors.newCachedThreadPool(), intCircle.getId());
                    } else {
                        mac.get().reportAsync=new ReportAsync(mac.get());
                        mac.get().reportAsync.executeOnExecutor(Executors.newCachedThreadPool(),intCircle.getId(),intCircle.getUserId(),"0");
                    }

                } else if (which == 1) {
                    // For logged-in users, choosing "分享" only shows a success toast.
                    if (BabyInPalmApplication.getToken().equals("")) {
                        ToastUtil.showToast(mac.get(), R.string.vistor_tp1, Toast.LENGTH_SHORT);
                        return;
                    }
                    ToastUtil.showToast(mac.get(), "分享成功", Toast.LENGTH_SHORT);
                }
            }
        }).show();

    }

    @Override
    public void onMovePersonal(int position, View view) {

    }

    @Override
    public void onMoveTopic(int position,View view) {

    }

    @Override
    public void onClickImage(int position, ImageView view) {
        // Opens ImageWatchActivity with the tapped position and the whole post.
        Intent intent = new Intent(mac.get(), ImageWatchActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("imageinfo", mac.get().intCircleList.get(position));
        mac.get().startActivity(intent);
    }

    @Override
    public void onComment(int position, ImageView imageView) {
        // Visitors get a different toast here (vistor_tp2). Logged-in users open CommentActivity
        // with the post.
        if (BabyInPalmApplication.getToken().equals("")) {
            ToastUtil.showToast(mac.get(), R.string.vistor_tp2, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(mac.get(), CommentActivity.class);
        intent.putExtra("info", mac.get().intCircleList.get(position));
        mac.get().startActivity(intent);

    }
}
    //点赞
private static class LoveAsync extends AsyncTask<String,Integer,Integer>{
    /**
     * Toggles the like on one post, then rebuilds its summary of likers (count plus ';'-joined
     * avatar URLs and names) for the current user.
     */
    private WeakReference<SomeOneActivity> mac;
    private ImageView loveView;
    private TextView number;
    private int position;

    private LoveAsync(SomeOneActivity activity,ImageView imageView,TextView number,int position){
        mac=new WeakReference<SomeOneActivity>(activity);
        this.loveView=imageView;
        this.number=number;
        this.position=position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The heart is disabled until the result arrives, so a second tap cannot send the opposite
        // toggle while the first is in flight.
        loveView.setEnabled(false);
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The post is read from the activity list on the background thread. Its current like
        // status is sent, so the server is told which way to toggle.
        IntCircle intCircle=mac.get().intCircleList.get(position);
       try{
       return IntCircleDao.parseLove(intCircle.getId(),4, intCircle.isLoveStatus(), intCircle.getTopicid());
       }catch (IOException i){
           return 2;
       }catch(JSONException j){
           return 3;
       }
     }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(isCancelled())return;
        loveView.setEnabled(true);
        switch (integer){
            case 0:
                // The post is taken out at its position, changed, and put back at the same index.
                // The heart and count views are set directly, without notifying the adapter.
                IntCircle intCircle=mac.get().intCircleList.remove(position);
                if(intCircle.isLoveStatus()){
                    GetCommonDataDao.removeGoods(intCircle.getId());
                    loveView.setImageResource(R.mipmap.love_off);
                    intCircle.setLoveStatus(false);
                    if(intCircle.getGoodses()!=null){
                        Goods goods=intCircle.getGoodses();
                        goods.setSize(goods.getSize()-1);
                        // When removing the user's like leaves 0, the user was the only liker, so
                        // their name and URL are removed without a separator. Otherwise ";name" is
                        // removed. Example: "A;B;Me" with size 3 becomes "A;B" with size 2.
                        if(goods.getSize()==0){
                            goods.setUserName(goods.getUserName().replace(LoginDao.user.getName(),""));
                            goods.setUrls(goods.getUrls().replace(LoginDao.user.getUrl_scale(),""));
                        }else {
                            goods.setUserName(goods.getUserName().replace(";"+LoginDao.user.getName(),""));
                            goods.setUrls(goods.getUrls().replace(";"+LoginDao.user.getUrl_scale(),""));
                        }
                        intCircle.setGoodses(goods);
                    }
                }else{
                    GetCommonDataDao.addGoods(intCircle.getId());
                    loveView.setImageResource(R.mipmap.love_select);
                    intCircle.setLoveStatus(true);
                    // An existing non-empty summary gets ";" plus the user's entry appended. A
                    // missing or empty one is replaced by a new summary holding only the user.
                    if(intCircle.getGoodses()!=null){
                        if(intCircle.getGoodses().getSize()!=0){
                            Goods goods=intCircle.getGoodses();
                            goods.setSize(goods.getSize()+1);
                            goods.setUrls(goods.getUrls()+";"+LoginDao.user.getUrl_scale());
                            goods.setUserName(goods.getUserName()+";"+LoginDao.user.getName());
                            intCircle.setGoodses(goods);
                        }else {
                            Goods goods=new Goods();
                            goods.setId(intCircle.getId());
                            goods.setSize(1);
                            goods.setUrls(LoginDao.user.getUrl_scale());
                            goods.setUserName(LoginDao.user.getName());
                            intCircle.setGoodses(goods);
                        }
                    }else{
                        Goods goods=new Goods();
                        goods.setId(intCircle.getId());
                        goods.setSize(1);
                        goods.setUrls(LoginDao.user.getUrl_scale());
                        goods.setUserName(LoginDao.user.getName());
                        intCircle.setGoodses(goods);
                    }
                }
                // Shows the new count with the "次点赞" suffix.
                number.setText(intCircle.getGoodses().getSize()+"次点赞");
                mac.get().intCircleList.add(position,intCircle);
                mac.get().isTouch();
                break;
            case 2:
                 ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                break;
            case 3:
                ToastUtil.showToast(mac.get(), R.string.data_error, Toast.LENGTH_SHORT);
                break;
        }

    }

}
    //删除动态
    public static class DeleteItemAsync extends AsyncTask<Object,Integer,Integer> {
        /**
         * Deletes one of the user's own posts on the server and removes its row. The result is 0,
         * or the id of a string resource to show as a toast.
         */
        private WeakReference<SomeOneActivity> weakReference;
        private int position;
        // set once the server has deleted the post; the list that the adapter reads changes in onPostExecute, on the main thread
        private boolean deleted;
        public DeleteItemAsync(SomeOneActivity activity,int position){
            this.weakReference=new WeakReference<SomeOneActivity>(activity);
            this.position=position;
        }
        @Override
        protected Integer doInBackground(Object... params) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://203.0.113.10/yunschool");
            buffer.append("/app/message_board/delete");
            String url = buffer.toString();
            try {
                String topicId = (String) params[0];
                int code = GetCommonDataDao.deleteData(url, topicId, 4);
                switch (code) {
                    // 0 marks the post deleted and -2 reports a server error. -1 logs in again
                    // with the stored phone and password, then retries the delete once. Any other
                    // code returns 0 without setting the flag, so the list stays as it is.
                    case 0:
                        deleted = true;
                        break;
                    case -2:
                        return R.string.server_error;
                    case -1:
                        int res = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                        switch (res) {
                            case 0:
                                code = GetCommonDataDao.deleteData(url, topicId, 4);
                                switch (code) {
                                    case 0:
                                        deleted = true;
                                        break;
                                    case -1:
                                        return R.string.account_exception;
                                    case -2:
                                        return R.string.server_error;
                                    default:
                                        return R.string.login_error;
                                }
                                break;
                            case -1:
                                return R.string.login_error;
                            case -2:
                                return R.string.server_error;
                            default:
                                return R.string.server_error;
                        }
                        break;
                    default:
                        break;

                }
            } catch (IOException i) {
                return R.string.net_error;
            } catch (JSONException j) {
                return R.string.data_error;
            }
            // 0 means nothing to show. The deleted flag alone decides whether onPostExecute
            // removes the row.
            return 0;
        }
        @Override
        protected void onPostExecute(Integer integer) {
            if(isCancelled())return;
            // A non-zero result is shown as that string resource. On success the row at the
            // position captured when the menu opened is removed.
            if (integer != 0)
                ToastUtil.showToast(weakReference.get(), integer, Toast.LENGTH_SHORT);
            else {
                if (deleted)
                    weakReference.get().intCircleList.remove(position);
                weakReference.get().adapter.notifyDataSetChanged();
            }
            // The caller is told to refresh even after a failure. The reference is dropped
            // afterwards because the task has no more work.
            weakReference.get().isTouch();
            weakReference.clear();
            weakReference =null;
        }
    }
    //举报动态
    private static class ReportAsync extends AsyncTask<String,Integer,Integer> {
        /**
         * Reports another user's post. The third argument comes from onMenu and is passed through
         * unchanged.
         */
        private WeakReference<SomeOneActivity> mac;

        private ReportAsync(SomeOneActivity activity) {
            mac = new WeakReference<SomeOneActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                return IntCircleDao.ReportCommunity(params[0], params[1], params[2]);
            } catch (IOException i) {
                return 2;
            } catch (JSONException j) {
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(isCancelled())return;
            switch (integer) {
                case 0:
                    ToastUtil.showToast(mac.get(), "举报成功", Toast.LENGTH_SHORT);
                    break;
                case 2:
                    ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.showToast(mac.get(), R.string.data_error, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }
    //加载更多
private static class SomeOneLoadMoreAsync extends AsyncTask<String,Integer,Integer>{
    /**
     * Fetches the page after the last loaded post and appends it. The adapter must already exist
     * from a successful refresh.
     */
    private WeakReference<SomeOneActivity> mac;

    private SomeOneLoadMoreAsync(SomeOneActivity activity) {
        mac = new WeakReference<SomeOneActivity>(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            return SomeOneDao.getSomeOneTopic(1,params[0],params[1],params[2]);
        } catch (IOException i) {
            return 2;
        } catch (JSONException j) {
            return 3;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(isCancelled())return;
        switch (integer) {
            case 0:

                // The same rule as refresh: a page of fewer than 10 posts ends loading more.
                if (SomeOneDao.intCircles.size()< 10) {
                    mac.get().someone_rhy.setLoadMore(false);
                    mac.get().someone_rhy.noMore("-- end --");
                } else {
                    mac.get().someone_rhy.setLoadMore(true);
                    mac.get().someone_rhy.hasMore();
                }

                // An empty page shows a message that fits the type: the circle has no posts, or
                // the person has none.
                if(SomeOneDao.intCircles.size()==0){
                    if(mac.get().type.equals("topic"))
                    mac.get().someone_rhy.setEmptyView("该兴趣圈暂木有话题动态");
                    else
                        mac.get().someone_rhy.setEmptyView("该用户暂木有话题动态");
                }
                mac.get().intCircleList.addAll(SomeOneDao.intCircles);
                mac.get().adapter.notifyDataSetChanged();
                break;
            case 2:
                ToastUtil.showToast(mac.get(),R.string.net_error,Toast.LENGTH_SHORT);
                break;
            case 3:
                ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                break;
        }
    }
}
    //进入界面信息更新（图片，昵称，关注数）
private static class SomeOneAsync extends  AsyncTask<String,Integer,Integer>{
    /**
     * Fills the header (name, icon, counts, description) from SomeOneDao.circle for a circle, or
     * from SomeOneDao.mcircle and the intent's "icon" extra for a person.
     */
    private WeakReference<SomeOneActivity> mac;
    private SomeOneAsync(SomeOneActivity activity){
        mac=new WeakReference<SomeOneActivity>(activity);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
           return SomeOneDao.GetSomeOne(params[0],params[1]);
        } catch (IOException i) {
            return 2;
        } catch (JSONException j) {
            return 3;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(isCancelled())return;
        switch (integer){
                case 0:
                   if(mac.get().type.equals("topic")){
                       mac.get().someone_name.setText(SomeOneDao.circle.getName());
                       // The icon's tag is set to the URL being loaded into it before the loader
                       // is called.
                       mac.get().someone_icon.setTag(SomeOneDao.circle.getPicScaleUrl());
                       BabyInPalmApplication.getImageLoader().loadNetworkImage(mac.get().someone_icon, SomeOneDao.circle.getPicScaleUrl());
                       mac.get().concernNum.setText(SomeOneDao.circle.getConcernNum());
                       mac.get().topicNum.setText(SomeOneDao.circle.getTopicNum());
                       mac.get().interactNum.setText(SomeOneDao.circle.getInteractionNum());
                       mac.get().signNum.setText(SomeOneDao.circle.getSignNum());
                       // An empty description hides the view. EditPersonalDescpt shows it again
                       // after a successful edit.
                       if(SomeOneDao.circle.getDetail().equals("")){
                           mac.get().someone_descript.setVisibility(View.GONE);
                       }else {
                           mac.get().someone_descript.setText(SomeOneDao.circle.getDetail());
                       }

                   }else {
                       // Person pages have no follow or sign-in counts, so those are hidden, and
                       // the interaction count is relabelled as fans ("粉丝数").
                       mac.get().concernNum.setVisibility(View.GONE);
                       mac.get().concernText.setVisibility(View.GONE);
                       mac.get().signText.setVisibility(View.GONE);
                       mac.get().signNum.setVisibility(View.GONE);
                       mac.get().interactText.setText("粉丝数");
                       mac.get().someone_name.setText(SomeOneDao.mcircle.getName());
                       mac.get().someone_icon.setTag(mac.get().getIntent().getStringExtra("icon"));
                       String url=mac.get().getIntent().getStringExtra("icon");
                       // A missing avatar, or the literal text "null", falls back to a default
                       // image chosen by GetDefaultImg from the hash code of the name.
                       if(url.isEmpty()||url.equals("null")){
                           mac.get().someone_icon.setImageResource(GetDefaultImg.GetParent(SomeOneDao.mcircle.getName().hashCode()+""));
                       }
                       else {
                           mac.get().someone_icon.setTag(url);
                           BabyInPalmApplication.getImageLoader().loadNetworkImage(mac.get().someone_icon, url);
                       }
                       mac.get().topicNum.setText(SomeOneDao.mcircle.getTopicsCom());
                       mac.get().interactNum.setText(SomeOneDao.mcircle.getFans());
                       // The background image is loaded only when the person has a picture URL.
                       // Otherwise the layout's default image stays.
                       if(!SomeOneDao.mcircle.getPicurl().isEmpty()){
                           mac.get().someone_image.setTag(SomeOneDao.mcircle.getPicurl());
                           BabyInPalmApplication.getImageLoader().loadNetworkImage(mac.get().someone_image, SomeOneDao.mcircle.getPicurl());
                       }
                       if(SomeOneDao.mcircle.getDecribe().equals("")){
                           mac.get().someone_descript.setVisibility(View.GONE);
                       }else {
                           mac.get().someone_descript.setText(SomeOneDao.mcircle.getDecribe());
                       }
                   }
                    break;
                case 2:
                    ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                     break;
                case 3:
                    ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                     break;
            }
        }
}
//签到
private static class SignAsync extends  AsyncTask<String,Integer,Integer>{
    /**
     * Signs the user in to the circle, records the sign-in in the local database and updates the
     * title and count. The item is disabled while the request runs.
     */
    private WeakReference<SomeOneActivity> mac;
    private MenuItem item;
    private SignAsync(SomeOneActivity activity,MenuItem item){
        mac=new WeakReference<SomeOneActivity>(activity);
        this.item=item;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        item.setEnabled(false);
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            return SomeOneDao.SignTopic(params[0]);
        } catch (IOException i) {
            return 2;
        } catch (JSONException j) {
            return 3;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(isCancelled())return;
        item.setEnabled(true);
        switch (integer){
            case 0:
                // A row with the circle id, user id and current time is written to the "sign"
                // table inside a transaction, and the database is then closed.
                SQLiteDatabase sql=BabyInPalmApplication.getDbHelper().getWritableDatabase();
                sql.beginTransaction();
                ContentValues values=new ContentValues();
                values.put("id",mac.get().id);
                values.put("user_id", LoginDao.user.getId());
                values.put("time",System.currentTimeMillis());
                sql.insert("sign",null,values);
                values.clear();
                sql.setTransactionSuccessful();
                sql.endTransaction();
                item.setTitle("已签到");
                sql.close();
                // The shown sign-in count is parsed back from its text and increased by one.
                // Example: "7" becomes "8".
                int signCount=Integer.valueOf(mac.get().signNum.getText().toString());
                mac.get().signNum.setText(""+(signCount+1));
                break;
        case 2:
            ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);

            break;
        case 3:
            ToastUtil.showToast(mac.get(), R.string.data_error, Toast.LENGTH_SHORT);
            break;
    }
}
}

}
