/*
 * Lists one row per CourseRange, showing only its class name, in a popup used to switch which
 * class's timetable is shown.
 */
package com.sydefen.babyinpalm.class_record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.class_record.entity.CourseRange;

import java.util.List;

/**
 * The class names of the timetables, for the popup list that switches class.
 */
public class ClassLvAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference and not copied, so the caller's edits to this list show after
     * notifyDataSetChanged.
     */
    private List<CourseRange> courses;

    public ClassLvAdapter(Context context, List<CourseRange> courses) {
        this.courses = courses;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the recycled row when there is one and inflates a new one only when
            // convertView is null.
            convertView = inflater.inflate(R.layout.adapter_class_lv, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.class_lv_name)).setText(courses.get(position).getClassname());
        return convertView;
    }
}
