/*
 * Shows waiting_dialog with a text and an image that spins only between startAnimate and
 * stopAnimate; showing the dialog does not start the spin by itself.
 */
package com.sydefen.babyinpalm.common.component.ideaView;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;

/**
 * "Please wait" dialog: a turning picture and a text.
 */
public class WaitingDialog extends Dialog {
    private final ImageView waiting_image;
    private final TextView waiting_text;

    public WaitingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.waiting_dialog);
        waiting_image = (ImageView) findViewById(R.id.waiting_image);
        waiting_text = (TextView) findViewById(R.id.waiting_text);
    }

    public void setText(int resId) {
        waiting_text.setText(resId);
    }

    public void setText(String text) {
        waiting_text.setText(text);
    }

    public void startAnimate() {
        // The pivots are 0.5 of the image's own size, so it turns about its centre. It makes one
        // full turn a second and repeats until cleared, and the linear interpolator keeps the
        // speed even so the joins between turns don't slow down. Each call replaces the running
        // animation.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        waiting_image.startAnimation(rotate);
    }

    public void stopAnimate() {
        waiting_image.clearAnimation();
    }
}
