// Stand-in for bm-x PhotoView (com.bm.library, not served here): an ImageView that, once enabled, zooms between
// 1x and its maximum scale on a double tap.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private boolean enabled;
    private float maxScale = 2.5f;
    private final GestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScaleX() > 1f ? 1f : maxScale;
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** Turns zooming on. */
    public void enable() {
        enabled = true;
    }

    public void disenable() {
        enabled = false;
        setScaleX(1f);
        setScaleY(1f);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a double tap zooms here, by scaling the whole view; the library's PhotoView also
        // pinch-zooms and pans the image inside the view.
        return enabled ? detector.onTouchEvent(event) || true : super.onTouchEvent(event);
    }
}
