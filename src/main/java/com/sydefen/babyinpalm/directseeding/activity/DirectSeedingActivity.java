/*
 * Shows live video from the cameras a user may watch. It posts the user's phone number to a school
 * server, caches the reply in shared preferences, and reads it to get camera-service credentials
 * and a camera list. It then logs into the camera SDK and builds a player for the selected camera.
 * The flow is onCreate, then initView (waiting dialog and listeners), then Util.initCamera, then
 * init. init's network reply is parsed by FormatJson into a status code. On success it sends
 * handler message 0, which loads the first camera. Grid taps send message 1 to switch camera.
 * MyPlayCallback writes mplayStatus and isclickable, which onClick, the grid listener, the handler
 * and onPause all read.
 */
package com.sydefen.babyinpalm.directseeding.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.directseeding.activity.MyUtil.Util;
import com.sydefen.babyinpalm.directseeding.activity.adapter.CameraAdapter;
import com.sydefen.babyinpalm.directseeding.activity.entity.CameraInfo;
import com.qihoo.jia.play.oper.GL2VideoView;
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.UserToken;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectSeedingActivity extends BaseActivity implements View.OnClickListener {
    private UsualHeaderLayout ds_header;
    private ImageView ds_play;
    public ImageView ds_img_screen;
    public ProgressBar ds_pb;
    private CameraVideoView mvideoview;
    private GestureDetector mgesture;
    private RelativeLayout ds_play_layout;
    /**
     * pos is the index of the camera whose player is currently built; select is the index last
     * tapped in the grid, and message 1 compares the two before reloading anything.
     */
    private int pos = 0, select = 0;
    /**
     * isclickable gates grid taps and is reset by every player status update; playable is false
     * after a failed thumbnail lookup, so the play button then shows an error toast instead of
     * using the player.
     */
    public boolean isclickable = true, playable = true;
    private CameraAdapter adapter;
    private Camera camera;
    private TextView ds_classname, ds_time, ds_classname2;
    private GridView ds_gv;
    private CameraPlayer mplayer;
    /**
     * The last status reported by MyPlayCallback; it is null until the first callback, and onClick
     * treats null the same as Stopped.
     */
    public PlayEnums.PlayStatus mplayStatus;
    /**
     * Both are filled by FormatJson only when the server code is 0; init uses them to build the
     * SDK UserToken, and usid is also sent with each thumbnail lookup.
     */
    private String pushkey, usid;
    /**
     * FormatJson creates this list once and afterwards clears and refills it in place, so the
     * adapter and the settings screen keep referring to the same list instance.
     */
    private List<CameraInfo> camerainfos;
    private UserToken userToken;
    private LinearLayout ds_camera_bottom, ds_hidden;
    private WaitingDialog dialog;
    /**
     * Runs on the main thread. Message 0 loads the camera at pos after SDK login, and message 1
     * switches to the camera at select after a grid tap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both cases do the same lookup-then-bind sequence for the camera at pos.
                case 0://网络加载图片&初始化
                    Observable.create(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(ObservableEmitter<Object> e) throws Exception {
                            // Runs on an io thread because of subscribeOn; the raw lookup result
                            // is turned into a string for the main-thread consumer to parse.
                            e.onNext(String.valueOf(Util.getSN_Info(usid, camerainfos.get(pos).getSn())));
                            e.onComplete();
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    // The reply must hold snData keyed by this camera's sn with a
                                    // thumbnail field; if any key is missing, a JSONException
                                    // skips the player setup and leaves playable false.
                                    try {
                                        JSONObject json = new JSONObject(String.valueOf(o));
                                        CameraInfo cameraInfo = camerainfos.get(pos);
                                        JSONObject data = json.getJSONObject("snData");
                                        String thumbnail = data.getJSONObject(cameraInfo.getSn()).getString("thumbnail");
                                        cameraInfo.setThumbnail(thumbnail);
                                        camerainfos.remove(pos);
                                        camerainfos.add(pos, cameraInfo);
                                        if (cameraInfo.getThumbnail() != null) {
                                            ds_img_screen.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            // The thumbnail stays over the video view as a preview
                                            // until the Playing callback hides it.
                                            Glide.with(getApplicationContext()).load(cameraInfo.getThumbnail())
                                                    .asBitmap().centerCrop().into(ds_img_screen);
                                        }
                                        ds_classname.setText(cameraInfo.getPosition());
                                        ds_classname2.setText(cameraInfo.getPosition());
                                        // The player gets the sn plus a token from
                                        // Util.getSn_Token. Quality and the video view are set
                                        // here, so onClick only needs startPlay.
                                        camera = new Camera();
                                        camera.setSn(cameraInfo.getSn());
                                        camera.setSnToken(Util.getSn_Token(cameraInfo.getSn()));
                                        mplayer = Qihoo360Camera.createCameraPlayer(camera, new MyPlayCallback());
                                        mplayer.changeQuality(0);
                                        mplayer.setVideoView(mvideoview);
                                        playable = true;
                                    } catch (JSONException e) {
                                        playable = false;
                                        ToastUtil.showToast(DirectSeedingActivity.this, R.string.video_error, Toast.LENGTH_SHORT);
                                    }
                                    // The adapter is created after the try/catch, so the grid
                                    // still appears when the thumbnail lookup fails.
                                    if (adapter == null) {
                                        adapter = new CameraAdapter(getApplicationContext(), camerainfos);
                                        ds_gv.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // This closes the waiting dialog that initView opened at
                                    // startup.
                                    dialog.stopAnimate();
                                    dialog.dismiss();
                                }
                            });

                    break;
                case 1:
                    // Example: pos is 0 and the user taps item 2, so select is 2, pos becomes 2
                    // and camera 2 is loaded; tapping item 2 again only closes the dialog.
                    if (select != pos) {
                        pos = select;
                        // Only a Playing stream is stopped explicitly; a null status means no
                        // callback has arrived for the current player yet.
                        if (mplayStatus != null && mplayStatus == PlayEnums.PlayStatus.Playing) {
                            mplayer.stopPlay();
                        }
                        Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                                e.onNext(String.valueOf(Util.getSN_Info(usid, camerainfos.get(pos).getSn())));
                                e.onComplete();
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                .subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        try {
                                            JSONObject json = new JSONObject(String.valueOf(o));
                                            CameraInfo cameraInfo = camerainfos.get(pos);
                                            JSONObject data = json.getJSONObject("snData");
                                            String thumbnail = data.getJSONObject(cameraInfo.getSn()).getString("thumbnail");
                                            cameraInfo.setThumbnail(thumbnail);
                                            camerainfos.remove(pos);
                                            camerainfos.add(pos, cameraInfo);
                                            if (cameraInfo.getThumbnail() != null) {
                                                Glide.with(getApplicationContext()).load(cameraInfo.getThumbnail()).asBitmap().centerCrop().into(ds_img_screen);
                                                // The thumbnail is made visible again because the
                                                // Playing callback hid it for the previous camera.
                                                ds_img_screen.setVisibility(View.VISIBLE);
                                            }
                                            if (adapter == null) {
                                                adapter = new CameraAdapter(getApplicationContext(), camerainfos);
                                                ds_gv.setAdapter(adapter);
                                            } else {
                                                adapter.notifyDataSetChanged();
                                            }
                                            ds_classname.setText(cameraInfo.getPosition());
                                            ds_classname2.setText(cameraInfo.getPosition());
                                            // The previous player is released before a new one is
                                            // bound to the same mvideoview.
                                            if (mplayer != null) {
                                                mplayer.onDestroy();
                                            }
                                            mplayer = null;
                                            // The Camera object is reused across switches; it is
                                            // created here only if message 0 never reached that
                                            // step, for example because its lookup failed.
                                            if (camera == null) {
                                                camera = new Camera();
                                            }
                                            camera.setSn(cameraInfo.getSn());
                                            camera.setSnToken(Util.getSn_Token(cameraInfo.getSn()));
                                            mplayer = Qihoo360Camera.createCameraPlayer(camera, new MyPlayCallback());
                                            mplayer.changeQuality(0);
                                            mplayer.setVideoView(mvideoview);
                                            playable = true;
                                        } catch (JSONException e) {
                                            playable = false;
                                            ToastUtil.showToast(DirectSeedingActivity.this, R.string.video_error, Toast.LENGTH_SHORT);
                                        }
                                        dialog.dismiss();
                                        dialog.stopAnimate();
                                    }
                                });

                    } else {
                        dialog.dismiss();
                        dialog.stopAnimate();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directseeding_layout);
        initView();
        Util.initCamera();
        init();
    }

    private void init() {
        // A reply cached on an earlier launch fills the grid right away, before the network
        // answers. A JSON error in the cache is ignored so that the network request below still
        // runs.
        if (!BabyInPalmApplication.preferences.getString("camerainfo", "").isEmpty()) {
            try {
                if (FormatJson(BabyInPalmApplication.preferences.getString("camerainfo", "")) == 0) {
                    if (adapter == null) {
                        adapter = new CameraAdapter(getApplicationContext(), camerainfos);
                        ds_gv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
            }
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // The response body is emitted unchanged as a string; the only form field is the
                // logged-in user's phone number.
                StringBuilder loginUrl = new StringBuilder();
                loginUrl.append("http://203.0.113.10/yunschool").append("/app/camera/login");
                Map<String, String> map = new HashMap<>();
                map.put("phone", LoginDao.user.getPhone());
                try {
                    e.onNext(OkHttp3Manager.getManager().postString(loginUrl.toString(), map));
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // The string "0" stands for a failed request and is mapped to result 2 in the
                    // map step below.
                    e.onNext("0");
                }
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map(new Function<Object, Object>() {
            @Override
            public Object apply(Object o) throws Exception {
                String obj = (String) o;
                if (!obj.equals("0")) {
                    BabyInPalmApplication.editor.putString("camerainfo", obj);
                    BabyInPalmApplication.editor.commit();
                    try {
                        return FormatJson(obj);
                    } catch (JSONException e1) {
                        // A reply that is not valid JSON is reported the same way as a network
                        // failure.
                        return 2;
                    }
                } else {
                    return 2;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Result codes from FormatJson: 0 success, 1 for server code -1, 3 for code 1, 4
                // for code 2, and 2 for network or parse failure.
                int result = (int) o;
                userToken = new UserToken();
                if (result == 0) {
                    userToken.setUid(LoginDao.user.getPhone());
                    userToken.setPushKey(pushkey);
                    userToken.setUsid(usid);
                    // SDK login uses the phone as uid with the pushKey and usid parsed just
                    // before; it happens only on success.
                    Qihoo360Camera.loginSDK(userToken);
                    if (camerainfos.size() != 0) {
                        // pos is still 0 here, so the first camera in the list is loaded.
                        handler.sendEmptyMessage(0);
                    } else {
                        dialog.dismiss();
                        dialog.stopAnimate();
                        // No player exists in this branch, so the play button is disabled rather
                        // than left able to call startPlay.
                        ds_play.setClickable(false);
                        ToastUtil.showToast(DirectSeedingActivity.this, R.string.no_play_video, Toast.LENGTH_SHORT);
                    }
                } else if (result == 1) {
                    dialog.dismiss();
                    dialog.stopAnimate();
                    ds_play.setClickable(false);
                    ToastUtil.showToast(DirectSeedingActivity.this, R.string.no_root, Toast.LENGTH_SHORT);
                } else if (result == 2) {
                    dialog.dismiss();
                    dialog.stopAnimate();
                    ds_play.setClickable(false);
                    ToastUtil.showToast(DirectSeedingActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
                } else if (result == 3) {
                    dialog.dismiss();
                    dialog.stopAnimate();
                    ds_play.setClickable(false);
                    ToastUtil.showToast(DirectSeedingActivity.this, R.string.no_open_video, Toast.LENGTH_SHORT);
                } else if (result == 4) {
                    dialog.dismiss();
                    dialog.stopAnimate();
                    ds_play.setClickable(false);
                    ToastUtil.showToast(DirectSeedingActivity.this, R.string.video_overtime, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Returns 0 after filling usid, pushkey and camerainfos. Codes 1, 2 and -1 return early with
     * 3, 4 and 1 and leave the list untouched. Any other code skips the credentials but still
     * rebuilds the list.
     */
    private int FormatJson(String jsonData) throws JSONException {
        JSONObject jsonobject = new JSONObject(jsonData);
        int code = jsonobject.getInt("code");
        if (code == 0) {
            // The data field holds JSON as a string with escaped quotes; removing every backslash
            // lets it parse as an object. For example, {\"usid\":\"a\"} becomes {"usid":"a"}.
            String string = jsonobject.getString("data").replaceAll("\\\\", "");
            JSONObject jo = new JSONObject(string);
            usid = jo.getString("usid");
            // The usid is copied into Util's static field for Util's own calls.
            Util.usid = usid;
            pushkey = jo.getString("pushKey");
        } else if (code == 1) {
            return 3;
        } else if (code == 2) {
            return 4;
        } else if (code == -1) {
            return 1;
        }
        // The list is cleared in place rather than replaced, so an adapter built from an earlier
        // parse sees the new rows after notifyDataSetChanged.
        if (camerainfos != null) {
            camerainfos.clear();
        } else {
            camerainfos = new ArrayList<>();
        }
        // Each camera comes from sn.data; every key below is read with getString, so one missing
        // key throws and aborts the whole parse.
        JSONArray data = jsonobject.getJSONObject("sn").getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            CameraInfo cameraInfo = new CameraInfo();
            cameraInfo.setSn(item.getString("sn"));
            cameraInfo.setTitle(item.getString("name"));
            cameraInfo.setDesc(item.getString("decribe"));
            cameraInfo.setDate(item.getString("date"));
            cameraInfo.setState(item.getString("statu"));
            cameraInfo.setSchool_id(item.getString("school_id"));
            cameraInfo.setClassid(item.getString("classid"));
            cameraInfo.setClassName(item.getString("className"));
            cameraInfo.setPosition(item.getString("position"));
            cameraInfo.setSchool_name(item.getString("school_name"));
            camerainfos.add(cameraInfo);
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        // A hidden grid means the screen is in fullscreen, so back restores the portrait layout
        // instead of closing the activity.
        if (ds_gv.getVisibility() == View.GONE) {
            ds_gv.setVisibility(View.VISIBLE);
            ds_header.setVisibility(View.VISIBLE);
            ds_camera_bottom.setVisibility(View.VISIBLE);
            ds_hidden.setVisibility(View.GONE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // FLAG_FULLSCREEN is cleared through the window attributes, undoing the setFlags call
            // used when entering fullscreen.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    private void initView() {
        // The dialog is shown before anything loads and stays up until init's consumer or the
        // handler closes it.
        dialog = new WaitingDialog(this, R.style.DialogStyle);
        dialog.setText(R.string.waiting);
        dialog.show();
        dialog.startAnimate();
        ds_header = (UsualHeaderLayout) findViewById(R.id.ds_header);
        ds_img_screen = (ImageView) findViewById(R.id.ds_img_screen);
        ds_play_layout = (RelativeLayout) findViewById(R.id.ds_play_layout);
        ds_classname = (TextView) findViewById(R.id.ds_classname);
        ds_time = (TextView) findViewById(R.id.ds_time);
        findViewById(R.id.ds_fullscreen).setOnClickListener(this);
        ds_play = (ImageView) findViewById(R.id.ds_play);
        ds_pb = (ProgressBar) findViewById(R.id.ds_pb);
        mvideoview = (CameraVideoView) findViewById(R.id.cvv);
        GL2VideoView glVideoView = mvideoview.getGlVideoView();
        // These GL view settings are applied once, before any player is bound to the view.
        glVideoView.removeListener(true);
        glVideoView.setToneCurve(true);
        //手势事件
        mgesture = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        mgesture.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) { // 单击的时候回调
                // A single tap toggles the play button over the video, but only when there is at
                // least one camera.
                if (camerainfos != null && camerainfos.size() != 0) {
                    if (ds_play.getVisibility() == View.GONE) {
                        ds_play.setVisibility(View.VISIBLE);
                    } else {
                        ds_play.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showToast(DirectSeedingActivity.this, R.string.no_play_video, Toast.LENGTH_SHORT);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) { // 双击的时候回调
                Log.d("xxx", "双击退出全屏");
                // This does the same restore as onBackPressed when leaving fullscreen; otherwise
                // it enters fullscreen landscape the same way as the fullscreen button.
                if (ds_gv.getVisibility() == View.GONE) {
                    ds_gv.setVisibility(View.VISIBLE);
                    ds_header.setVisibility(View.VISIBLE);
                    ds_camera_bottom.setVisibility(View.VISIBLE);
                    ds_hidden.setVisibility(View.GONE);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏显示
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
                    ds_gv.setVisibility(View.GONE);
                    ds_header.setVisibility(View.GONE);
                    ds_camera_bottom.setVisibility(View.GONE);
                    ds_hidden.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置成横屏模式
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });
        ds_play_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event, ACTION_DOWN included, keeps the rest of each
                // gesture coming to this listener, which the detector needs to recognise taps and
                // double taps.
                mgesture.onTouchEvent(event);
                return true;
            }
        });
        ds_play.setOnClickListener(this);
        ds_gv = (GridView) findViewById(R.id.ds_gv);
        ds_header.setTitle(R.string.direct_seeding);
        ds_header.getEditView().setVisibility(View.GONE);
        ds_header.getEdit2View().setText("设置");
        // The settings entry is shown only for one specific role string.
        if (LoginDao.user.getRole().equals("园长")) {
            ds_header.getEdit2View().setVisibility(View.VISIBLE);
        } else {
            ds_header.getEdit2View().setVisibility(View.GONE);
        }
        ds_header.getEdit2View().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DirectSeedingActivity.this, DirectSeedingSetting.class);
                // The cast relies on camerainfos being the ArrayList made by FormatJson; it is
                // null if no reply has been parsed yet.
                intent.putExtra("list", (Serializable) camerainfos);
                startActivity(intent);
            }
        });
        ds_header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ds_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the player is in any state other than Playing or Stopped,
                // because each status callback clears isclickable first.
                if (isclickable) {
                    dialog.setText(R.string.change_sn);
                    dialog.show();
                    dialog.startAnimate();
                    select = position;
                    // select is set before the message is sent, because case 1 compares it against
                    // pos.
                    handler.sendEmptyMessage(1);
                }
            }
        });
        ds_classname2 = (TextView) findViewById(R.id.ds_classname2);
        ds_classname2.setOnClickListener(this);
        ds_hidden = (LinearLayout) findViewById(R.id.ds_hidden);
        ds_hidden.setOnClickListener(this);
        ds_camera_bottom = (LinearLayout) findViewById(R.id.ds_camera_bottom);
        ds_camera_bottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ds_fullscreen:
                // The button only enters fullscreen; double tap or back leaves it.
                if (ds_gv.getVisibility() == View.VISIBLE) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    ds_gv.setVisibility(View.GONE);
                    ds_header.setVisibility(View.GONE);
                    ds_camera_bottom.setVisibility(View.GONE);
                    ds_hidden.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.ds_play:
                // A null or Stopped status starts playback and shows the spinner until the Playing
                // callback hides it; any other status stops the stream.
                if (playable) {
                    if (mplayStatus == null) {
                        ds_play.setVisibility(View.GONE);
                        ds_pb.setVisibility(View.VISIBLE);
                        this.mplayer.startPlay();
                    } else if (mplayStatus == PlayEnums.PlayStatus.Stopped) {
                        ds_play.setVisibility(View.GONE);
                        ds_pb.setVisibility(View.VISIBLE);
                        this.mplayer.startPlay();
                    } else {
                        this.mplayer.stopPlay();
                    }
                } else {
                    ToastUtil.showToast(this, R.string.video_error, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onPause() {
        // Playback is stopped when the activity leaves the foreground, and the video view is
        // paused to match.
        super.onPause();
        if (mplayer != null) {
            if (mplayStatus != null && mplayStatus != PlayEnums.PlayStatus.Stopped) {
                mplayer.stopPlay();
            }
        }
        if (mvideoview != null) {
            mvideoview.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mvideoview is not null-checked here because initView always assigns it in onCreate
        // before onResume runs.
        mvideoview.onResume();
    }

    @Override
    protected void onDestroy() {
        // The video view and the current player are released before the SDK logout.
        super.onDestroy();
        if (mvideoview != null) {
            mvideoview.onPause();
            mvideoview.onDestroy();
        }
        if (mplayer != null) {
            mplayer.onDestroy();
        }
        Util.logout();
    }

    /**
     * Each player built by the handler gets its own instance. All instances write into the
     * activity's shared status fields, and the activity uses those fields to decide what play,
     * pause and grid taps do.
     */
    private class MyPlayCallback implements PlayerCallback {

        @Override
        public void updatePlayStatus(PlayEnums.PlayStatus playStatus, String message) {
            DirectSeedingActivity.this.mplayStatus = playStatus;
            Log.d("PlayerCallback", "播放状态:" + playStatus + " msg:" + message + " sn:" + mplayer.getSn());
            // Any message from the SDK that is not blank is shown to the user as a toast.
            if (!message.trim().isEmpty()) {
                Toast.makeText(DirectSeedingActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            // The grid is locked by default and unlocked only by the Playing or Stopped cases
            // below.
            isclickable = false;
            switch (playStatus) {
                // When playback starts, the thumbnail and spinner are hidden and the button shows
                // the pause icon.
                case Playing:
                    isclickable = true;
                    ds_img_screen.setVisibility(View.GONE);
                    ds_pb.setVisibility(View.GONE);
                    ds_play.setImageResource(R.mipmap.babydspause);
                    break;
                // When playback stops, the play button is shown again with the other icon so it
                // can restart the stream.
                case Stopped:
                    isclickable = true;
                    ds_play.setVisibility(View.VISIBLE);
                    ds_play.setImageResource(R.mipmap.babydspause2);
                    break;
            }

        }

        @Override
        public void updateQualityMode(int quality) {
            Log.d("PlayerCallback", "播放质量" + quality);
        }

        @Override
        public void updateStreamFlow(int bps, int fps) {

        }

        @Override
        public void updateSnapShot(int result, String path, String s1) {
            Log.d("PlayerCallback", "updateSnapShot:" + result + "updateSnapShot:" + path + "s1:" + s1);
        }

        @Override
        public void updateRecordStatus(boolean start, int error, String path, String s1) {
            Log.d("PlayerCallback", "updateRecordStatus:" + start + ":" + error + ":" + path + ":" + s1);
        }

        @Override
        public void updateRecordTime(int time) {
            Log.d("PlayerCallback", "updateRecordTime:" + time);
        }

        @Override
        public void updatePlayTime(long millSeconds) {

        }

        @Override
        public void updateVolume(float volume) {
            Log.d("PlayerCallback", "updateVolume:" + volume);
        }

        @Override
        public void notifyStreamBrake() {
            Log.d("PlayerCallback", "notifyStreamBrake");
        }
    }
}
