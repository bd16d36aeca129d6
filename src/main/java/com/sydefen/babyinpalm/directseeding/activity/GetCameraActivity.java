/*
 * Sends a Wi‑Fi name and password to a camera as sound. submit requires both trimmed fields to be
 * non-empty, has Qihoo360Camera.createWav write "hswar.wav" into the cache directory, and plays it
 * through MediaPlayer. The file is deleted when playback ends or fails to set up, and the cancel
 * button clears both fields.
 */
package com.sydefen.babyinpalm.directseeding.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.qihoo.jiasdk.Qihoo360Camera;

import java.io.File;
import java.io.IOException;

public class GetCameraActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText ssid, psd;
    private Button send_wav;
    private AlertDialog.Builder hintBuilder;
    private AlertDialog hintDialog;
    private MediaPlayer mediaPlayer;
    private UsualHeaderLayout ds_get_head;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getcamera_layout);
        initView();
    }

    private void initView() {
        ssid = (EditText) findViewById(R.id.ssid);
        psd = (EditText) findViewById(R.id.psd);
        send_wav = (Button) findViewById(R.id.send_wav);
        findViewById(R.id.send_cancel).setOnClickListener(this);
        send_wav.setOnClickListener(this);
        // Both fields start with preset text that the user can edit or clear with cancel.
        ssid.setText("example-wifi");
        psd.setText("YOUR_WIFI_PASSWORD");
        hintBuilder = new AlertDialog.Builder(this);
        hintBuilder.setMessage("当听到接收成功后即表示摄像机已经接收到wifi信息,无需下一步");
        //直接在控制类中创建dialog
        hintDialog = hintBuilder.create();
        ds_get_head = (UsualHeaderLayout) findViewById(R.id.ds_get_head);
        ds_get_head.setTitle("摄像机激活");
        ds_get_head.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ds_get_head.getEdit2View().setVisibility(View.GONE);
        ds_get_head.getEditView().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_cancel:
                ssid.setText("");
                psd.setText("");
                break;
            case R.id.send_wav:
                submit();
                // Shown after submit returns, including when validation failed and nothing was
                // played.
                hintDialog.show();
                break;
        }
    }
    private void submit() {
            // validate
            String ssidString = ssid.getText().toString().trim();
            // Trimmed first, so a field holding only spaces counts as empty.
            if (TextUtils.isEmpty(ssidString)) {
                Toast.makeText(this, "ssidString不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // validate
            String psdString = psd.getText().toString().trim();
            if (TextUtils.isEmpty(psdString)) {
                Toast.makeText(this, "psdString不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            //生产.wav激活声音文件
            Qihoo360Camera.createWav(getCacheDir().getAbsolutePath(),"hswar.wav",ssidString,psdString);
        // Same directory and name as passed to createWav, so this points at the file just written.
        final File file=new File(getCacheDir().getAbsolutePath(), "hswar.wav");
        //播放激活声音文件
        try {
            // A new player on each submit replaces the one held in the field.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The file exists only while it plays; it is removed once playback finishes.
                    file.delete();
                }
            });
            // Prepares synchronously before starting; an IOException from setDataSource or prepare
            // deletes the file and logs the trace.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            file.delete();
            e.printStackTrace();
        }
    }
}
