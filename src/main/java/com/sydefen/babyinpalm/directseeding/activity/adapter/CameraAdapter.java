/*
 * Feeds a list of CameraInfo to a list view, one directseeding_camera_item row per camera, and
 * reuses recycled rows through a holder kept in the view's tag. Each row shows the camera's
 * position text. When a thumbnail exists, Glide loads it into the round image; otherwise the row
 * shows a fill color and the second image.
 */
package com.sydefen.babyinpalm.directseeding.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.directseeding.activity.entity.CameraInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CameraAdapter extends BaseAdapter {
    private Context context;
    private List<CameraInfo> cameraInfos;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so changes to it appear only after the caller notifies the
     * adapter.
     */
    public CameraAdapter(Context context, List<CameraInfo> cameraInfos) {
        this.context = context;
        this.cameraInfos = cameraInfos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for any row.
        return cameraInfos == null ? 0 : cameraInfos.size();
    }

    //根据位置返回摄像机信息
    @Override
    public Object getItem(int position) {
        return cameraInfos != null ? cameraInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CameraInfoHolder holder;

        //第一次初始化Item布局
        if (convertView == null) {
            //根据布局文件directseeding_camera_item.xml生成转换视图对象
            convertView = inflater.inflate(R.layout.directseeding_camera_item, parent, false);
            holder = new CameraInfoHolder(convertView);
            convertView.setTag(holder);
        } else {
            //如果不是第一次显示，通过Tag获取保存的对象
            holder = (CameraInfoHolder) convertView.getTag();
        }

        //获取当前Item的数据对象
        CameraInfo cameraInfo = cameraInfos.get(position);

        //给各个视图填充数据
        holder.camera_title.setText(cameraInfo.getPosition());

        // A non-null thumbnail is treated as a load source; asBitmap and centerCrop decode it as a
        // still image that fills the round view.
        if (cameraInfo.getThumbnail() != null) {
            holder.camera_img2.setVisibility(View.GONE);
            Glide.with(context).load(cameraInfo.getThumbnail()).asBitmap().centerCrop().into(holder.camera_img);


        } else {
            // Clearing cancels any load still pending on a recycled row, so an earlier camera's
            // thumbnail cannot land here after the fill color is set.
            Glide.clear(holder.camera_img);
            holder.camera_img.setImageResource(R.color.camera_bk);
            holder.camera_img2.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    /**
     * 用来描述摄像机Item的布局
     * 目的是显示布局里面的内容
     */
    class CameraInfoHolder {
        TextView camera_title;
        CircleImageView camera_img;
        ImageView camera_img2;

        //布局里的内容和Item中视图一一对应
        CameraInfoHolder(View itemView) {
            camera_title = (TextView) itemView.findViewById(R.id.ds_camera_title);
            camera_img = (CircleImageView) itemView.findViewById(R.id.camera_img);
            camera_img2 = (ImageView) itemView.findViewById(R.id.camera_img2);

        }
    }
}
