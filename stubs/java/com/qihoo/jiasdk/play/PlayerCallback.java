// Stand-in for the 360 camera SDK's player callback interface.
package com.qihoo.jiasdk.play;

public interface PlayerCallback {
    void updatePlayStatus(PlayEnums.PlayStatus playStatus, String message);

    void updateQualityMode(int quality);

    void updateStreamFlow(int bps, int fps);

    void updateSnapShot(int result, String path, String s1);

    void updateRecordStatus(boolean start, int error, String path, String s1);

    void updateRecordTime(int time);

    void updatePlayTime(long millSeconds);

    void updateVolume(float volume);

    void notifyStreamBrake();
}
