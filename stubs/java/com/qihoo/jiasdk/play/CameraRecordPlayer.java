// Stand-in for the 360 camera SDK's recording player: holds its camera; plays nothing.
package com.qihoo.jiasdk.play;

import com.qihoo.jiasdk.entity.Camera;

public class CameraRecordPlayer {
    /** The recording stream; g() closes it. */
    public static class RecordManager {
        public void g() {
        }
    }

    public final RecordManager mRecordManager = new RecordManager();
    private final Camera camera;
    private final PlayerCallback callback;

    public CameraRecordPlayer(Camera camera, PlayerCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    public void onDestroy() {
    }
}
