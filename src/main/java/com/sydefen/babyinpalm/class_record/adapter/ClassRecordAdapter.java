/*
 * Binds each ClassRecord to a row with a morning line and an afternoon line, formatted through the
 * cr_dayup and cr_daydown string resources. A day with neither part shows one placeholder line.
 */
package com.sydefen.babyinpalm.class_record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.class_record.entity.ClassRecord;

import java.util.List;

/**
 * One row per day of a class's timetable: the morning and the afternoon courses.
 */
public class ClassRecordAdapter extends RecyclerView.Adapter<ClassRecordAdapter.RecordHolder> {
    private List<ClassRecord> records;
    private Context context;
    private LayoutInflater inflater;

    public ClassRecordAdapter(List<ClassRecord> records, Context context) {
        this.records = records;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(inflater.inflate(R.layout.adapter_class_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        ClassRecord r = records.get(position);
        // TextUtils.isEmpty counts null as empty. A day is a placeholder only when both halves are
        // null or "".
        if (TextUtils.isEmpty(r.getDayup()) && TextUtils.isEmpty(r.getDaydown())) {
            holder.dayup.setText("暂无课程安排");
            // Hidden here and shown again in the other branch because holders are recycled; a
            // holder that once showed an empty day would otherwise keep its afternoon line hidden.
            holder.daydown.setVisibility(View.GONE);
        } else {
            // A null half is formatted as "". So dayup "语文" with daydown null shows the morning
            // course and an afternoon line with no course.
            holder.dayup.setText(context.getString(R.string.cr_dayup, r.getDayup() == null ? "" : r.getDayup()));
            holder.daydown.setText(context.getString(R.string.cr_daydown, r.getDaydown() == null ? "" : r.getDaydown()));
            holder.daydown.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        private TextView dayup;
        private TextView daydown;

        RecordHolder(View v) {
            super(v);
            dayup = (TextView) v.findViewById(R.id.class_record_dayup);
            daydown = (TextView) v.findViewById(R.id.class_record_daydown);
        }
    }
}
