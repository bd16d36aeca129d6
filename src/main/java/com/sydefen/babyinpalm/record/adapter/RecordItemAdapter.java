/*
 * Turns a list of RecordData into rows of the record_item layout, reusing recycled row views
 * through a RecordViewHolder kept in each view's tag. Each row shows a zero-padded month and day,
 * the name, time, type, way and temperature, and either a network thumbnail or a local placeholder
 * image. Rows flagged to hide their time keep their date area invisible, and they show a vertical
 * line only when the following row shows its date. Clicking a thumbnail passes the row position to
 * the ImageClickListener given at construction, and the list is held by reference, not copied.
 */
package com.sydefen.babyinpalm.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.record.entity.RecordData;
import com.sydefen.babyinpalm.record.listener.ImageClickListener;
import com.sydefen.babyinpalm.record.viewholder.RecordViewHolder;

import java.io.IOException;
import java.util.List;

public class RecordItemAdapter extends BaseAdapter {
    private List<RecordData> dataList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    private ImageClickListener imageClickListener;


    public RecordItemAdapter(Context context, List<RecordData> datas, ImageClickListener listener) {
        mContext = context;
        this.dataList = datas;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.imageClickListener = listener;
    }


    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so it follows the row's place in the list, not the
        // record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // Inflate only when no recycled view is offered; otherwise reuse the holder stored in its
        // tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.record_item, parent, false);
            holder = new RecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        final RecordData baseData = dataList.get(position);
        int month = baseData.getMonth();
        int day = baseData.getDay();
        // Single digits get a leading zero: month 3 becomes "03月" while month 11 stays "11月", and
        // day 7 becomes "07".
        holder.monthView.setText((month < 10 ? "0" + month : month) + "月");
        holder.dayView.setText((day < 10 ? "0" + day : day) + "");
        // Reset to hidden on every bind, since a recycled view may still show the line from an
        // earlier row.
        holder.lineView.setVisibility(View.GONE);
        holder.nameView.setText(baseData.getName());
        if (baseData.isHideTime()) {
            // INVISIBLE rather than GONE keeps the date area's space, so rows with a hidden date
            // stay aligned with the others.
            holder.dayLayout.setVisibility(View.INVISIBLE);
            // 判断是否需要显示时间间隔竖线
            if (position < dataList.size() - 1) {
                // The bounds check keeps the last row from reading past the end, and the line
                // appears only where the next row shows its date.
                RecordData lastData = dataList.get(position + 1);
                if (!lastData.isHideTime()) {
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            holder.dayLayout.setVisibility(View.VISIBLE);
        }
        holder.timeView.setText(baseData.getTime());
        holder.typeView.setText(baseData.getType());

        // 方式和体温
        if(baseData.getWay() != null && baseData.getWay().length() != 0){
            holder.wayView.setText(baseData.getWay());
        }else{
            // Cleared explicitly so a recycled view does not keep the previous row's text; the
            // temperature below is handled the same way.
            holder.wayView.setText("");
        }
        // Null, empty or the literal text "null" all count as no temperature.
        if(baseData.getTemperature() != null && baseData.getTemperature().length() != 0 && !baseData.getTemperature().equals("null")){
            holder.temperatureView.setText("体温:" + baseData.getTemperature());
        }else{
            holder.temperatureView.setText("");
        }

        // 加载图片
        String url_scale = baseData.getUrl_scale();
        if (url_scale != null && url_scale.length() != 0 && !url_scale.equals("null")) {
            holder.imageView.setTag(url_scale);
            BabyInPalmApplication.getImageLoader().loadNetworkImage(holder.imageView, url_scale);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClickListener.imageClick(position);
                }
            });
        } else {
            // With no usable thumbnail URL the click listener is removed, so a recycled view stops
            // forwarding clicks, and the placeholder is loaded instead; a load failure is only
            // printed.
            holder.imageView.setTag("2131558499");
            holder.imageView.setOnClickListener(null);
            try {
                BabyInPalmApplication.getImageLoader().loadLocalImage("2131558499",
                        R.mipmap.none_image, mContext, holder.imageView);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }
}
