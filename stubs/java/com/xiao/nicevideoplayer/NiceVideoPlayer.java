// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, not served here): a small player view that takes the URL,
// reads the video's bytes (an MP4 "ftyp" box) when started, goes through the player's states and shows them; no picture.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {
    public static final int TYPE_IJK = 111;
    public static final int TYPE_NATIVE = 222;
    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2, STATE_PLAYING = 3,
            STATE_PAUSED = 4, STATE_BUFFERING_PLAYING = 5, STATE_BUFFERING_PAUSED = 6, STATE_COMPLETED = 7;
    private static final String[] NAMES = {"播放出错", "未播放", "准备中", "已准备", "播放中", "已暂停", "缓冲中", "缓冲暂停", "播放完成"};

    private final TextView screen;
    private final Handler main = new Handler(Looper.getMainLooper());
    private NiceVideoPlayerController controller;
    private String url;
    private int state = STATE_IDLE;
    private boolean fullScreen;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show();
    }

    /**
     * Ignored in this stub; in NiceVideoPlayer the type picks the IjkPlayer or Android MediaPlayer
     * engine, and this stub plays with neither.
     */
    public void setPlayerType(int playerType) {
    }

    /**
     * The headers are ignored here; NiceVideoPlayer passes them with the URL to the player when it
     * opens the stream.
     */
    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        show();
    }

    public void setController(NiceVideoPlayerController controller) {
        removeView(this.controller);
        this.controller = controller;
        controller.reset();
        controller.setNiceVideoPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Reads the video from its URL on a thread of its own, then plays, or reports an error. */
    public void start() {
        if (state != STATE_IDLE || url == null) {
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        setState(STATE_PREPARING);
        final String source = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean playable = readable(source);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source.equals(url) && state == STATE_PREPARING) {
                            if (playable) {
                                setState(STATE_PREPARED);
                                setState(STATE_PLAYING);
                            } else {
                                setState(STATE_ERROR);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean readable(String source) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            byte[] head = new byte[8];
            try (InputStream in = connection.getInputStream()) {
                int n = 0;
                for (int r; n < 8 && (r = in.read(head, n, 8 - n)) > 0; ) {
                    n += r;
                }
                return n == 8 && new String(head, 4, 4, "US-ASCII").equals("ftyp");
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void restart() {
        if (state == STATE_PAUSED) {
            setState(STATE_PLAYING);
        } else if (state == STATE_BUFFERING_PAUSED) {
            setState(STATE_BUFFERING_PLAYING);
        } else if (state == STATE_COMPLETED || state == STATE_ERROR) {
            state = STATE_IDLE;
            start();
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    public void release() {
        exitFullScreen();
        state = STATE_IDLE;
        if (NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer() == this) {
            NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(null);
        }
        if (controller != null) {
            controller.reset();
        }
        show();
    }

    /**
     * Only a flag and a label here; NiceVideoPlayer's full screen also turns the activity to
     * landscape and moves the video into the window's content view.
     */
    public void enterFullScreen() {
        fullScreen = true;
        show();
    }

    public boolean exitFullScreen() {
        boolean was = fullScreen;
        fullScreen = false;
        show();
        return was;
    }

    private void setState(int state) {
        this.state = state;
        show();
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    private void show() {
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        screen.setText(NAMES[state + 1] + (fullScreen ? " · 全屏" : "") + "\n" + name);
    }

    public boolean isIdle() { return state == STATE_IDLE; }
    public boolean isPreparing() { return state == STATE_PREPARING; }
    public boolean isPrepared() { return state == STATE_PREPARED; }
    public boolean isPlaying() { return state == STATE_PLAYING; }
    public boolean isBufferingPlaying() { return state == STATE_BUFFERING_PLAYING; }
    public boolean isBufferingPaused() { return state == STATE_BUFFERING_PAUSED; }
    public boolean isFullScreen() { return fullScreen; }
}
