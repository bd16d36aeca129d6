/*
 * A bottom menu built on PopupWindow. The constructor inflates bottom_pop_view, wires pop_top and
 * pop_bottom to the two abstract handlers, and wires pop_cancel to dismiss. show puts the menu at
 * the bottom of the anchor's window. Subclasses supply the handlers, and the button texts can be
 * changed at any time through setTopText and setBottomText.
 */
package com.sydefen.babyinpalm.common.component.ideaView;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sydefen.babyinpalm.R;

/**
 * 底部弹出菜单: two choices and a cancel button at the bottom of the screen; the user of it says what the
 * two choices do.
 */
public abstract class BottomPopView {
    private PopupWindow popupWindow;
    private View anchor;
    private Button topButton;
    private Button bottomButton;

    public BottomPopView(Activity activity, View anchor) {
        this.anchor = anchor;
        View view = LayoutInflater.from(activity).inflate(R.layout.bottom_pop_view, null);
        topButton = (Button) view.findViewById(R.id.pop_top);
        bottomButton = (Button) view.findViewById(R.id.pop_bottom);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open after this; a subclass that wants it closed calls dismiss
                // itself.
                onTopButtonClick();
            }
        });
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomButtonClick();
            }
        });
        view.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Full width and as tall as its content. It is focusable, so it takes touches and the back
        // key.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background, here fully transparent, is what lets outside touches close the window on
        // older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public abstract void onTopButtonClick();

    public abstract void onBottomButtonClick();

    public void setTopText(String text) {
        topButton.setText(text);
    }

    public void setBottomText(String text) {
        bottomButton.setText(text);
    }

    public void show() {
        // The anchor only supplies the window; offsets of 0 put the menu flush with the bottom
        // edge.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // The guard makes dismiss harmless when the popup isn't showing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
