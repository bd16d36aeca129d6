// Stand-in for the 360 camera SDK's live player (a device's stream): plays nothing; reports its state and quality on the main thread.
package com.qihoo.jiasdk.play;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.entity.Camera;

public class CameraPlayer {
    /** The stream behind the player; g() closes it without a report. */
    public static class RealTimeManager {
        boolean open;

        public void g() {
            open = false;
        }
    }

    public final RealTimeManager mRealTimeManager = new RealTimeManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Camera camera;
    private final PlayerCallback callback;
    private CameraVideoView videoView;
    private int talkMode;
    private boolean destroyed;

    public CameraPlayer(Camera camera, PlayerCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    public String getSn() {
        return camera.getSn();
    }

    public void setTalkMode(int mode) {
        talkMode = mode;
    }

    public void setVideoView(CameraVideoView view) {
        videoView = view;
    }

    public void changeQuality(final int quality) {
        report(new Runnable() {
            @Override
            public void run() {
                callback.updateQualityMode(quality);
            }
        });
    }

    public void startPlay() {
        mRealTimeManager.open = true;
        status(PlayEnums.PlayStatus.Playing);
    }

    public void stopPlay() {
        mRealTimeManager.open = false;
        status(PlayEnums.PlayStatus.Stopped);
    }

    public void onDestroy() {
        mRealTimeManager.open = false;
        destroyed = true;
    }

    private void status(final PlayEnums.PlayStatus status) {
        report(new Runnable() {
            @Override
            public void run() {
                callback.updatePlayStatus(status, "");
            }
        });
    }

    private void report(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    r.run();
                }
            }
        });
    }
}
