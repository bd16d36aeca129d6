/*
 * List adapter that shows one day's meals, each row holding the meal name, its content and a
 * numbered icon. getView inflates a row only when no recycled view is supplied. It keeps the row's
 * child views in a RepiesHolder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.sydefen.babyinpalm.babyrecipes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.babyrecipes.entity.Repies;

import java.util.List;

public class RepiesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Repies> repies;

    public RepiesAdapter(Context context, List<Repies> repies) {
        this.context = context;
        // The list is held by reference, so the caller's later changes appear after
        // notifyDataSetChanged.
        this.repies = repies;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return repies.size();
    }

    @Override
    public Object getItem(int position) {
        return repies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepiesHolder mHolder;
        if (convertView == null) {
            // Inflating with attachToRoot false lets the ListView attach the row itself while
            // still applying the parent's layout params.
            convertView = inflater.inflate(R.layout.adapter_repies, parent, false);
            mHolder = new RepiesHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (RepiesHolder) convertView.getTag();
        }
        Repies re = repies.get(position);
        // The title shows the meal name that BabyRepiesDao stores through setTime, not a clock
        // time.
        mHolder.title.setText(re.getTime());
        mHolder.content.setText(re.getContent());
        // Icons follow row order: position 0 gets foot1 and so on up to position 4, which gets
        // foot5, matching the five meal slots.
        switch (position) {
            case 0:
                mHolder.decripte.setImageResource(R.mipmap.foot1);
                break;
            case 1:
                mHolder.decripte.setImageResource(R.mipmap.foot2);
                break;
            case 2:
                mHolder.decripte.setImageResource(R.mipmap.foot3);
                break;
            case 3:
                mHolder.decripte.setImageResource(R.mipmap.foot4);
                break;
            case 4:
                mHolder.decripte.setImageResource(R.mipmap.foot5);
                break;
        }
        return convertView;
    }

    /**
     * Caches the three child views of one row.
     */
    class RepiesHolder {
        private TextView title;
        private TextView content;
        private ImageView decripte;

        RepiesHolder(View v) {
            title = (TextView) v.findViewById(R.id.repies_title);
            content = (TextView) v.findViewById(R.id.repies_content);
            decripte = (ImageView) v.findViewById(R.id.repies_image);
        }
    }
}
