// Stand-in for the 360 camera SDK's camera commands (a device): keeps each camera's settings by serial number, so a read shows what was set.
package com.qihoo.jiasdk.play;

import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.CameraSettings;

import java.util.HashMap;
import java.util.Map;

public class CameraCmdApi {
    private static final Map<String, CameraSettings> cameras = new HashMap<>();

    private static CameraSettings of(Camera camera) {
        CameraSettings s = cameras.get(camera.getSn());
        if (s == null) {
            s = new CameraSettings();
            s.sound = 50;
            cameras.put(camera.getSn(), s);
        }
        return s;
    }

    public static synchronized CameraSettings getCameraSetting(Camera camera) {
        CameraSettings s = of(camera), copy = new CameraSettings();
        copy.sound = s.sound;
        copy.inversion = s.inversion;
        copy.mute = s.mute;
        return copy;
    }

    /** Sets "sound", "inversion" or "mute"; false for another order. */
    public static synchronized boolean setCmd(Camera camera, String order, int value) {
        CameraSettings s = of(camera);
        if ("sound".equals(order)) {
            s.sound = value;
        } else if ("inversion".equals(order)) {
            s.inversion = value;
        } else if ("mute".equals(order)) {
            s.mute = value;
        } else {
            return false;
        }
        return true;
    }
}
