/*
 * Binds Notice items to rows inflated from adapter_notice. NoticeHolder looks up each row's views
 * once. onBindViewHolder fills the tip, title, both date fields and the image, and forwards taps
 * on the row to the onNoticeListener supplied by the owning screen. The list is held by reference,
 * so the owner's changes show up after it calls notifyDataSetChanged.
 */
package com.sydefen.babyinpalm.main.fragment.notice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.fragment.notice.entity.Notice;

import java.io.IOException;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter{

    private List<Notice> notices;
    private LayoutInflater inflater;
    private Context mcontext;
    private onNoticeListener listener;

    public NoticeAdapter(List<Notice> notices, Context context, onNoticeListener listener){
        this.notices = notices;
        this.mcontext = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new NoticeHolder(inflater.inflate(R.layout.adapter_notice,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NoticeHolder nh = (NoticeHolder) holder;
        Notice notice = notices.get(position);
        nh.tip.setText(notice.getTip());
        nh.title.setText(notice.getTitle());
        nh.date.setText(notice.getDate());
        nh.date2.setText(notice.getDate());
        // If a title image url is present, it is stored as the view's tag and loaded from the
        // network. Otherwise the local pictures_no resource is loaded, and an IOException from
        // that load is only printed.
        if (notice.getTitle_img() != null) {
            nh.img.setTag(notice.getTitle_img());
            BabyInPalmApplication.getImageLoader().loadNetworkImage(nh.img,notice.getTitle_img());
        }else {
            try {
                BabyInPalmApplication.getImageLoader().loadLocalImage("2131558517",R.mipmap.pictures_no,mcontext,nh.img);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        nh.notice_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(position,view);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions, so an item's id changes whenever rows are reordered or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view can be attached before any data arrives.
        return notices!=null ? notices.size() : 0;
    }

    private class NoticeHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private TextView tip;
        private TextView date;
        private ImageView img;
        private TextView date2;
        private LinearLayout notice_item;
        NoticeHolder(View v){
            super(v);
            title = (TextView)v.findViewById(R.id.notice_title);
            tip = (TextView)v.findViewById(R.id.notice_tip);
            date = (TextView)v.findViewById(R.id.notice_date);
            img = (ImageView)v.findViewById(R.id.notice_img);
            notice_item = (LinearLayout)v.findViewById(R.id.notice_item);
            date2 = (TextView)v.findViewById(R.id.notice_date2);
        }
    }

    /**
     * Implemented by the owning screen to react to a row tap, receiving the bound position and the
     * tapped view.
     */
    public interface onNoticeListener{
        void onClick(int position, View view);
    }
}
