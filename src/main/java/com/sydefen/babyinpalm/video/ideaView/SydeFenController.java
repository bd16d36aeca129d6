/*
 * Draws the player's overlay and turns taps into player calls or list moves. The constructor
 * inflates the layout into itself and wires the play, previous and next buttons to onClick; the
 * host sets maxVideo and the current index, and a tap on previous or next moves the index by one
 * within 0 to maxVideo - 1 and tells the listener which way. The player calls onPlayStateChanged
 * and reset, which keep the cover and the play/pause icon in step with its state.
 */
package com.sydefen.babyinpalm.video.ideaView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

/**
 * The controls laid over the video player: the cover picture, the title, play/pause, and the previous and next video
 * of the list. It keeps the index of the video shown, among maxVideo videos.
 */
public class SydeFenController extends NiceVideoPlayerController implements View.OnClickListener {

    public interface OnSwitchListener {
        /** Moves to the next (true) or the previous (false) video of the list. */
        void Switch(boolean next);

        /** The player's state changed. */
        void Play();
    }

    private ImageView cover;
    private TextView title;
    private ImageView start;
    private int videoPosition = 0;
    private int maxVideo = 0;
    private OnSwitchListener listener;

    public SydeFenController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sydefen_controller, this, true);
        cover = (ImageView) findViewById(R.id.controller_cover);
        title = (TextView) findViewById(R.id.controller_title);
        start = (ImageView) findViewById(R.id.controller_start);
        start.setOnClickListener(this);
        findViewById(R.id.controller_pre).setOnClickListener(this);
        findViewById(R.id.controller_next).setOnClickListener(this);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    public void setMaxVideo(int maxVideo) {
        this.maxVideo = maxVideo;
    }

    public void setVideoPosition(int videoPosition) {
        this.videoPosition = videoPosition;
    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    @Override
    public ImageView imageView() {
        return cover;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controller_start:
                // Idle means nothing is loaded yet, so start; playing, or buffering while playing,
                // pauses; every other state, such as paused, is handed to restart.
                if (mNiceVideoPlayer.isIdle()) {
                    mNiceVideoPlayer.start();
                } else if (mNiceVideoPlayer.isPlaying() || mNiceVideoPlayer.isBufferingPlaying()) {
                    mNiceVideoPlayer.pause();
                } else {
                    mNiceVideoPlayer.restart();
                }
                break;
            case R.id.controller_pre:
                // Moves only with a listener set and an earlier video; the index changes before
                // Switch(false) is called, and Switch gets only the direction, not the index.
                if (videoPosition > 0 && listener != null) {
                    videoPosition--;
                    listener.Switch(false);
                }
                break;
            case R.id.controller_next:
                // With maxVideo 3, next moves from 0 or 1 but not from 2; with the default 0 the
                // test 0 < -1 fails, so next does nothing until setMaxVideo is called.
                if (videoPosition < maxVideo - 1 && listener != null) {
                    videoPosition++;
                    listener.Switch(true);
                }
                break;
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // The cover shows only while idle; the pause icon shows while playing or buffering while
        // playing, the play icon otherwise; Play() then fires on every state change.
        cover.setVisibility(playState == NiceVideoPlayer.STATE_IDLE ? View.VISIBLE : View.GONE);
        start.setImageResource(playState == NiceVideoPlayer.STATE_PLAYING || playState == NiceVideoPlayer.STATE_BUFFERING_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (listener != null) {
            listener.Play();
        }
    }

    @Override
    protected void reset() {
        cover.setVisibility(View.VISIBLE);
        start.setImageResource(android.R.drawable.ic_media_play);
    }
}
