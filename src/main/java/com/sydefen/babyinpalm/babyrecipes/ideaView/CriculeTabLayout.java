/*
 * Tab strip that replaces each non-null tab added to it with a new tab carrying a round TextView,
 * so the tabs look like circled day labels. A tab titled 今 is styled orange and its position is
 * remembered for getTodayInt; other tabs are styled black. A tab added as selected gets the solid
 * fill instead of the outline, and the fragment's tab listeners switch these styles as the
 * selection changes.
 */
package com.sydefen.babyinpalm.babyrecipes.ideaView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;

public class CriculeTabLayout extends TabLayout {
private Context context;

    private int todayInt;
    public CriculeTabLayout(Context context) {
        super(context);
        init(context);
    }

    public CriculeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CriculeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context) {
        this.context = context;
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        if(tab != null){
            // The fresh tab carries the custom view and takes the original's place; only the
            // original's text is copied.
            Tab cut = newTab();
            View view = LayoutInflater.from(context).inflate(R.layout.tablayout_cricule,null);
            TextView textView = view.findViewById(R.id.cut_tv);
            textView.setText(tab.getText().toString());
            if(tab.getText().toString().equals("今")){
                // A later tab titled 今 overwrites this, so the last one added wins.
                todayInt = position;
                textView.setBackground(context.getResources().getDrawable(R.drawable.circle_stroke_orange));
                textView.setTextColor(context.getResources().getColor(R.color.orange));
                if(setSelected){
                    textView.setBackground(context.getResources().getDrawable(R.drawable.circle_solide_orange));
                }
            }else{
                textView.setBackground(context.getResources().getDrawable(R.drawable.circle_stroke_black));
                if(setSelected){
                    textView.setBackground(context.getResources().getDrawable(R.drawable.circle_solide_blue));
                }
            }
            cut.setCustomView(view);
            super.addTab(cut, position, setSelected);
        }else{
            super.addTab(tab, position, setSelected);
        }

    }


    public int getTodayInt() {
        return todayInt;
    }
}
