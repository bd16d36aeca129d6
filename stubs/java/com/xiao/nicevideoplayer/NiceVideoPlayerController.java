// Stand-in for NiceVideoPlayer's controller base (com.xiao.nicevideoplayer, not served here): the view laid over the
// player, told the player's state.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public abstract class NiceVideoPlayerController extends FrameLayout {
    protected NiceVideoPlayer mNiceVideoPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    public abstract void setTitle(String title);

    public abstract ImageView imageView();

    protected abstract void onPlayStateChanged(int playState);

    protected abstract void reset();
}
