// Stand-in for the 360 camera SDK's camera settings: volume (0-100), picture turned over and muted (0 or 1).
package com.qihoo.jiasdk.entity;

public class CameraSettings {
    public int sound, inversion, mute;
}
