/*
 * Shows and changes the settings of cameras handed in through the intent's "list" extra. The first
 * camera is marked selected, and its serial and token fill one shared Camera object. getCameraInfo
 * reads that camera's settings on an io thread and applies them to the sound bar and the two
 * switches on the main thread. Each switch toggle or sound-bar release starts a thread that sends
 * one command through CameraCmdApi.setCmd. ProgressHandler shows the waiting dialog on message 1
 * and hides it on message 0, and picking another grid item re-points the shared camera and reloads
 * its settings.
 */
package com.sydefen.babyinpalm.directseeding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.directseeding.activity.MyUtil.Util;
import com.sydefen.babyinpalm.directseeding.activity.adapter.SLCameraAdapter;
import com.sydefen.babyinpalm.directseeding.activity.entity.CameraInfo;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.CameraSettings;
import com.qihoo.jiasdk.play.CameraCmdApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectSeedingSetting extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener{
    private GridView ds_selecct;
    private LinearLayout ds_open_camrea, ds_upgrade;
    private SwitchCompat ds_inversion, ds_mute;
    private TextView ds_pd_text;
    private SeekBar ds_sound_value;
    private UsualHeaderLayout ds_setting_head;
    /**
     * Public so ProgressHandler can reach it through its weak reference; it is shown and hidden
     * only from handler messages.
     */
    public WaitingDialog pd;
    private List<CameraInfo> cameraInfos;
    private SLCameraAdapter adapter;
    private Camera camera;
    /**
     * Built in a field initializer, so it binds to the looper of the thread creating the activity,
     * the main thread; worker threads post 0/1 here so the dialog is only touched on the UI
     * thread.
     */
    public ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * Set true only by onItemClick and cleared when a settings load succeeds or fails; while true,
     * switch and sound-bar changes send no command.
     */
    public boolean loadingSettings = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directseeding_setting_layout);
        // Unchecked cast of the serialized extra; it is null when the extra is absent, which the
        // check below handles.
        cameraInfos = (List<CameraInfo>) getIntent().getSerializableExtra("list");
        initView();
        // init, SettingAdapter and the others read index 0, so they run only with at least one
        // camera; otherwise only a toast is shown and no listeners are set.
        if(cameraInfos!=null&&cameraInfos.size()!=0){
            init();
            // Must follow init, since the load uses the camera whose serial and token init just
            // set.
            getCameraInfo();
            SettingAdapter();
            setonClick();
        }else {
            ToastUtil.showToast(this, "没有可用的摄像机设置", Toast.LENGTH_SHORT);
        }
    }

    private void SettingAdapter() {
        adapter = new SLCameraAdapter(this,cameraInfos);
        ds_selecct.setAdapter(adapter);
        // The thumbnail field carries the selection marker "select"; removing and re-adding the
        // same object at index 0 leaves the order unchanged before the redraw.
        CameraInfo cam = cameraInfos.get(0);
        cam.setThumbnail("select");
        cameraInfos.remove(0);
        cameraInfos.add(0,cam);
        adapter.notifyDataSetChanged();
    }

    private void setonClick() {
        ds_sound_value.setOnSeekBarChangeListener(this);
        // Also fires for programmatic setChecked calls, as when loaded settings are applied, which
        // is what the loadingSettings guard screens out.
        ds_inversion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!loadingSettings) {
                    pd.setText("更改中");
                    progressHandler.sendEmptyMessage(1);
                    // The switch state goes out as 1 or 0, the same encoding read back when
                    // settings load.
                    new Thread(new MyRunnable("inversion", isChecked ? 1 : 0)).start();
                }
            }
        });
        ds_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!loadingSettings) {
                    pd.setText("更改中");
                    progressHandler.sendEmptyMessage(1);
                    new Thread(new MyRunnable("mute", isChecked ? 1 : 0)).start();
                }
            }
        });
        ds_upgrade.setOnClickListener(this);
    }

    private void init() {
        // Created once and reused; onItemClick later overwrites its serial and token rather than
        // making a new one.
        camera = new Camera();
        camera.setSn(cameraInfos.get(0).getSn());
        camera.setSnToken(Util.getSn_Token(cameraInfos.get(0).getSn()));
    }

    private void initView() {
        ds_selecct = (GridView) findViewById(R.id.ds_selecct);
        ds_open_camrea = (LinearLayout) findViewById(R.id.ds_open_camrea);
        ds_open_camrea.setOnClickListener(this);
        ds_inversion = (SwitchCompat) findViewById(R.id.ds_inversion);
        ds_mute = (SwitchCompat) findViewById(R.id.ds_mute);
        ds_pd_text = (TextView) findViewById(R.id.ds_pd_text);
        ds_sound_value = (SeekBar) findViewById(R.id.ds_sound_value);
        ds_upgrade = (LinearLayout) findViewById(R.id.ds_upgrade);
        // Created here but shown only when ProgressHandler receives message 1.
        pd = new WaitingDialog(this,
                R.style.DialogStyle);
        pd.setText("获取摄像头信息中...");
        ds_selecct.setOnItemClickListener(this);
        ds_setting_head = (UsualHeaderLayout) findViewById(R.id.ds_setting_head);
        ds_setting_head.setTitle("摄像头设置");
        //设置头的编辑按钮不可见
        ds_setting_head.getEdit2View().setVisibility(View.GONE);
        ds_setting_head.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    //获取摄像机信息
    private void getCameraInfo() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // Runs on the io thread, so the dialog is shown by posting to the handler rather
                // than directly.
                progressHandler.sendEmptyMessage(1);
                CameraSettings settings = CameraCmdApi.getCameraSetting(camera);
                e.onNext(settings);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.d("xxx","切换获取信息");
                        CameraSettings settings = (CameraSettings) o;
                        // One value drives both label and bar: sound 40 gives "40%" and progress
                        // 40.
                        ds_pd_text.setText(settings.sound+"%");
                        ds_sound_value.setProgress(settings.sound);
                        ds_inversion.setChecked(settings.inversion == 1? true: false);
                        ds_mute.setChecked(settings.mute == 1? true: false);
                        // Hides the dialog, then reopens commands; loadingSettings is false only
                        // after the switches are set.
                        progressHandler.sendEmptyMessage(0);
                        loadingSettings = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The camera did not answer, e.g. it is offline: the dialog goes and
                        // commands are let through again.
                        progressHandler.sendEmptyMessage(0);
                        loadingSettings = false;
                        ToastUtil.showToast(DirectSeedingSetting.this, "获取摄像头信息失败", Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ds_open_camrea:
                Intent intent = new Intent(this,GetCameraActivity.class);
                startActivity(intent);
                break;
            case R.id.ds_upgrade:
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        try {
                            // The reply is parsed as JSON and its "errorMsg" string is toasted; a
                            // network error or bad JSON becomes a fixed message instead, and both
                            // paths still complete.
                            String content = Util.UpgradeNewestFW(Util.usid,camera.getSn(),camera.getSnToken());
                            Log.d("xxx",content);
                            JSONObject js = new JSONObject(content);
                            e.onNext(js.getString("errorMsg"));
                        } catch (IOException io) {
                            e.onNext("请求异常");
                        } catch (JSONException json){
                            e.onNext("数据异常");
                        }
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                String content = (String) o;
                                ToastUtil.showToast(DirectSeedingSetting.this, content, Toast.LENGTH_SHORT);
                            }
                        });
                break;
        }
    }
    //切换摄像机
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Raised before the reload so that the setChecked calls in the load result do not send
        // commands back to the camera.
        loadingSettings = true;
        // Clears the marker on every item, keeping order by re-adding each at its own index; with
        // three items and position 2, all are cleared, then item 2 alone is marked.
        for(int i = 0; i < cameraInfos.size();i++){
            CameraInfo info = cameraInfos.get(i);
              info.setThumbnail("");
            cameraInfos.remove(i);
            cameraInfos.add(i, info);
        }
        CameraInfo cam = cameraInfos.get(position);
        cam.setThumbnail("select");
        cameraInfos.remove(position);
        cameraInfos.add(position, cam);
        adapter.notifyDataSetChanged();
        // Re-points the shared camera, so later commands and the reload below go to the clicked
        // camera.
        camera.setSn(cam.getSn());
        camera.setSnToken(Util.getSn_Token(cam.getSn()));
        getCameraInfo();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates the label on every drag step; the command is sent only when the touch ends.
        ds_pd_text.setText(progress+"%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The dialog text is set even when loadingSettings blocks the command.
        pd.setText("更改中");
        if(!loadingSettings){
            progressHandler.sendEmptyMessage(1);
            new Thread(new MyRunnable("sound", seekBar.getProgress())).start();
        }
    }
    /**
     * Sends one command with its value, then always posts message 0 to hide the dialog. It reads
     * the outer camera field when it runs, so it targets whichever camera is selected at that
     * moment.
     */
    class MyRunnable implements Runnable {
        private String order;
        private int value;

        public MyRunnable(String order,int value) {
            this.order = order;
            this.value = value;
        }

        @Override
        public void run() {
            CameraCmdApi.setCmd(camera,order,value);
            progressHandler.sendEmptyMessage(0);
        }
    }
    class ProgressHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep the activity alive.
         */
        private WeakReference<DirectSeedingSetting> mac;

        ProgressHandler(DirectSeedingSetting activity) {
            mac = new WeakReference<DirectSeedingSetting>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mac.get().pd.show();
                    mac.get().pd.startAnimate();
                    break;
                case 0:
                    mac.get().pd.stopAnimate();
                    mac.get().pd.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
