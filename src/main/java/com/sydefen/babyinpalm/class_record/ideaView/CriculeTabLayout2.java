/*
 * TabLayout for week-day tabs that swaps each added tab for a new one carrying an inflated circle
 * view, and marks the tab for the current day. Position p counts as today when Calendar's
 * DAY_OF_WEEK minus 1 equals p, so position 0 is Sunday and 6 is Saturday. That tab is forced
 * selected and its position kept for getTodayInt, while every other tab is added unselected.
 */
package com.sydefen.babyinpalm.class_record.ideaView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;

import java.util.Calendar;

public class CriculeTabLayout2 extends TabLayout {

    private Calendar calendar;
    private int todayInt;
    private Context context;

    public CriculeTabLayout2(Context context) {
        super(context);
        init(context);
    }

    public CriculeTabLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CriculeTabLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Read once here, so "today" is the day the view was made, not the day a tab is added.
        calendar = Calendar.getInstance();
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        if (tab != null) {
            // The caller's tab is not added; only its text is copied into this new tab's custom
            // view.
            Tab tempTab = newTab();
            View v = LayoutInflater.from(context).inflate(R.layout.tablayout_cricule, null);
            TextView textView = (TextView) v.findViewById(R.id.cut_tv);
            // Example: on a Wednesday DAY_OF_WEEK is 4, so the tab added at position 3 becomes
            // today.
            if ((calendar.get(Calendar.DAY_OF_WEEK) - 1) == position) {
                setSelected = true;
                textView.setText("今");
                todayInt = position;
                textView.setBackground(context.getResources().getDrawable(R.drawable.circle_stroke_orange));
                textView.setTextColor(context.getResources().getColor(R.color.orange));
                if (setSelected) {
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    textView.setBackground(context.getResources().getDrawable(R.drawable.circle_solide_orange));
                }
            } else {
                setSelected = false;
                textView.setText(tab.getText());
                textView.setBackground(context.getResources().getDrawable(R.drawable.circle_stroke_black));
                if (setSelected) {
                    textView.setBackground(context.getResources().getDrawable(R.drawable.circle_solide_blue));
                }

            }
            tempTab.setCustomView(v);
            super.addTab(tempTab, position, setSelected);
        } else {
            super.addTab(tab, position, setSelected);
        }
    }

    /**
     * Position of today's tab; 0 when no added tab matched today.
     */
    public int getTodayInt() {
        return todayInt;
    }
}
