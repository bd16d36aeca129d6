// Stand-in for the 360 camera SDK's video view (a renderer): a black frame holding the GL view; it draws no video.
package com.qihoo.jiasdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qihoo.jia.play.oper.GL2VideoView;

public class CameraVideoView extends FrameLayout {
    private final GL2VideoView glVideoView;

    public CameraVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        glVideoView = new GL2VideoView(context);
        addView(glVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GL2VideoView getGlVideoView() {
        return glVideoView;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
