/*
 * Square grid cells for a post's pictures. Each cell clears its old picture, takes the thumbnail
 * url as its tag and asks the shared ImageLoader for it. The loader fills the cell only while the
 * tag still matches.
 */
package com.sydefen.babyinpalm.common.component.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.entity.ImageData;

import java.util.List;

/**
 * 网络图片九宫格: one square thumbnail (url_scale) per picture of a post.
 */
public class WebImageAdapter extends BaseAdapter {
    public List<ImageData> mDataList;
    private Context mContext;

    public WebImageAdapter(Context context, List<ImageData> datas) {
        mContext = context;
        mDataList = datas;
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
            // Converts 96 dp to pixels; at density 3.0 a cell is 288 by 288.
            int size = (int) (96 * mContext.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String url = mDataList.get(position).getUrl_scale();
        // Without this, a recycled cell shows the previous picture until the new one arrives.
        imageView.setImageDrawable(null);
        // The tag must be set before loadNetworkImage, which checks it when the bitmap is ready.
        imageView.setTag(url);
        BabyInPalmApplication.getImageLoader().loadNetworkImage(imageView, url);
        return imageView;
    }
}
