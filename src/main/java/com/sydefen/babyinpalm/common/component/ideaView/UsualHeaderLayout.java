/*
 * Inflates usual_header_layout into this bar and keeps its back, title, edit icon and edit text
 * views. Callers attach click listeners through the getters and fill the title and right-hand text
 * through the setters, each of which takes either a string resource or a literal.
 */
package com.sydefen.babyinpalm.common.component.ideaView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;

/**
 * The title bar of a screen: a back view, the title, an edit icon and an edit text on the right.
 */
public class UsualHeaderLayout extends LinearLayout {
    private final View back;
    private final TextView title;
    private final View edit;
    private final TextView edit2;

    public UsualHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views sit under this layout and the findViewById
        // calls below find them; an id missing from that layout leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.usual_header_layout, this, true);
        back = findViewById(R.id.back_u);
        title = (TextView) findViewById(R.id.title_u);
        edit = findViewById(R.id.edit_u);
        edit2 = (TextView) findViewById(R.id.edit_2_u);
    }

    public View getBackView() {
        return back;
    }

    public View getEditView() {
        return edit;
    }

    public TextView getEdit2View() {
        return edit2;
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setEdit2Text(int resId) {
        edit2.setText(resId);
    }

    public void setEdit2Text(String text) {
        edit2.setText(text);
    }
}
