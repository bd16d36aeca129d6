/*
 * Looks up the child views of one record item view once and keeps them in public fields, so they
 * can be filled without repeated lookups.
 */
package com.sydefen.babyinpalm.record.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;

public class RecordViewHolder {

    public LinearLayout dayLayout;//日期layout
    public TextView monthView;//月
    public TextView dayView;//日
    public ImageView imageView;//打卡的头像
    public TextView timeView;//打卡的时间
    public TextView wayView;//打卡方式
    public TextView typeView;//打卡方向
    public View lineView;//行线
    public TextView nameView;
    public TextView temperatureView;


    /**
     * Each field is null when the given view has no descendant with that id, because findViewById
     * returns null in that case.
     */
    public RecordViewHolder(View itemView) {
        dayLayout = itemView.findViewById(R.id.time_layout);
        monthView = itemView.findViewById(R.id.month);
        dayView = itemView.findViewById(R.id.day);
        imageView = itemView.findViewById(R.id.imageView);
        timeView = itemView.findViewById(R.id.timestamp);
        wayView = itemView.findViewById(R.id.way);
        typeView = itemView.findViewById(R.id.type);
        lineView = itemView.findViewById(R.id.line);
        nameView = itemView.findViewById(R.id.name);
        temperatureView = itemView.findViewById(R.id.temperature);
    }
}
