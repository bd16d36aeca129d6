// Stand-in for NiceVideoPlayer's manager (com.xiao.nicevideoplayer, not served here): the one player in use, paused
// when its screen is left, taken out of full screen on back.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {
    private static NiceVideoPlayerManager instance;
    private NiceVideoPlayer current;

    public static synchronized NiceVideoPlayerManager instance() {
        if (instance == null) {
            instance = new NiceVideoPlayerManager();
        }
        return instance;
    }

    public NiceVideoPlayer getCurrentNiceVideoPlayer() {
        return current;
    }

    public void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        current = player;
    }

    public void suspendNiceVideoPlayer() {
        if (current != null) {
            current.pause();
        }
    }

    public boolean onBackPressd() {
        return current != null && current.exitFullScreen();
    }
}
