/*
 * Grid adapter for a post's pending pictures, each one an ImageListData. getView picks a source
 * per entry. An entry with no url is a drawable resource. An http or https url goes to the shared
 * ImageLoader, using url_scale when it is set. Anything else is a local path, decoded on the spot.
 */
package com.sydefen.babyinpalm.common.component.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.listener.PopUpListener;
import com.sydefen.babyinpalm.common.util.ImageResUtils;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * 待发布图片: the pictures chosen for a post, local files or web pictures, and the "add" tile (an entry
 * with a resId) that the caller keeps last.
 */
public class AllImageAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageListData> mDataList;
    private PopUpListener popUpListener;

    public AllImageAdapter(Context context, List<ImageListData> datas, PopUpListener popUpListener) {
        mContext = context;
        mDataList = datas;
        this.popUpListener = popUpListener;
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            // Converts 76 dp to pixels; at density 2.0 a cell is 152 by 152.
            int size = (int) (76 * mContext.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageListData data = mDataList.get(position);
        // Clearing the tag first means a network load still running for this recycled view won't
        // land on a resource or local tile.
        imageView.setTag(null);
        if (data.getUrl() == null) {
            imageView.setImageResource(data.getResId());
        } else if (data.getUrl().startsWith("http://") || data.getUrl().startsWith("https://")) {
            // The cell stays blank until the loader delivers, so the recycled cell doesn't show
            // its old picture in the meantime.
            imageView.setImageDrawable(null);
            String url = data.getUrl_scale() != null ? data.getUrl_scale() : data.getUrl();
            imageView.setTag(url);
            BabyInPalmApplication.getImageLoader().loadNetworkImage(imageView, url);
        } else {
            try {
                // Decoded at 200 by 200 on the UI thread; a missing file leaves the cell empty.
                imageView.setImageBitmap(ImageResUtils.getImageByUrl(data.getUrl(), 200, 200));
            } catch (FileNotFoundException e) {
                imageView.setImageDrawable(null);
            }
        }
        return imageView;
    }
}
