/*
 * Binds each BusInfo in the given list to a row layout for a list view. Each field is formatted
 * through a string resource, then setText enlarges and recolours its first five characters. Rows
 * are reused through a holder kept in the view's tag, so findViewById runs only when a row is
 * first inflated. A tap on a row's phone icon goes to the onClickListener, together with that
 * row's phone number.
 */
package com.sydefen.babyinpalm.schoolbus.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.schoolbus.entity.BusInfo;

import java.util.List;

public class BusListAdapter extends BaseAdapter {

    /**
     * Held by reference; the adapter keeps no copy of its own. getCount and getView read it live
     * on every call.
     */
    private List<BusInfo> busInfos;
    private Context context;
    private LayoutInflater inflater;
    /**
     * getView calls this without a null check, so it must not be null when a phone icon is tapped.
     */
    private onClickListener listener;

    public BusListAdapter(Context context, List<BusInfo> busInfos, onClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.busInfos = busInfos;
        this.listener = listener;
    }

    @Override
    public int getCount() {

        // Both branches give busInfos.size(), so an empty list yields 0 rows.
        return busInfos.size()!=0?busInfos.size():0;
    }

    @Override
    public Object getItem(int position) {

        // Returns null only when the list is empty; otherwise it calls get(position) directly.
        return busInfos.size()!=0?busInfos.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BusListHolder busListHolder = null;

        // A new row is inflated and its holder stored as the tag. A recycled row gets its holder
        // back from the tag instead of looking up its child views again.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_bus_list, null);
            busListHolder = new BusListHolder(convertView);
            convertView.setTag(busListHolder);
        } else {
            busListHolder = (BusListHolder) convertView.getTag();
        }

        BusInfo busInfo = busInfos.get(position);
        setText(busListHolder.bus_name, context.getString(R.string.bus_name, busInfo.getName()));
        setText(busListHolder.bus_number, context.getString(R.string.bus_number, busInfo.getNumber()));
        // Only the first time value goes through R.string.bus_time; the other three are appended
        // as two start-end pairs. For example, 7:30, 8:10, 16:30 and 17:10 give the formatted
        // prefix plus "7:30-8:10 16:30-17:10".
        setText(busListHolder.bus_time, context.getString(R.string.bus_time, busInfo.getMs_time())+"-"+busInfo.getMe_time()+
                " "+busInfo.getAs_time()+"-"+busInfo.getAe_time());
        setText(busListHolder.bus_route, context.getString(R.string.bus_route, busInfo.getRoute()));
        setText(busListHolder.bus_teacher, context.getString(R.string.bus_teacher, busInfo.getTeacher_name()));

        // The phone number is captured per bind. When a recycled row is rebound, its old click
        // listener is replaced, so the icon always passes the number of the bus now shown.
        final String phone = busInfo.getPhone();

        busListHolder.bus_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.ClickPhone(v, phone);
            }
        });

        return convertView;
    }

    /**
     * Colours characters 0 to 4 with R.color.weixin_black and sets them 5 px larger than the
     * view's current size. getTextSize returns pixels, so 42 px becomes 47 px. The rest of the
     * text keeps the view's own style.
     */
    private void setText(TextView tv, String str) {

        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        builder.setSpan(new ForegroundColorSpan(context.getResources().
        		       getColor(R.color.weixin_black)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan((int) (tv.getTextSize()+5)), 0, 5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
    }

    /**
     * Caches one row's child views so that rebinding skips findViewById.
     */
    private class BusListHolder {

        TextView bus_name;
        TextView bus_number;
        TextView bus_time;
        TextView bus_route;
        ImageView bus_phone;
        TextView bus_teacher;

        BusListHolder(View convertView) {

            bus_name = (TextView) convertView.findViewById(R.id.bus_name);
            bus_number = (TextView) convertView.findViewById(R.id.bus_number);
            bus_time = (TextView) convertView.findViewById(R.id.bus_time);
            bus_route = (TextView) convertView.findViewById(R.id.bus_route);
            bus_phone = (ImageView) convertView.findViewById(R.id.bus_phone);
            bus_teacher = (TextView) convertView.findViewById(R.id.bus_teacher);
        }
    }

    /**
     * Implemented by the host screen to react when a row's phone icon is tapped.
     */
    public interface onClickListener {

        void ClickPhone(View v, String phone);
    }
}
