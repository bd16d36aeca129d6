/*
 * Feeds a vertical RecyclerView of interest circles, optionally topped by one header row that
 * holds a horizontal RecyclerView of friends driven by HeaderAdapter. getItemViewType picks the
 * header type for position 0 whenever the friend list is non-null, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills either a circle row or the header. Row taps, join
 * taps and long presses are not acted on here; they are passed by position to the
 * CirclerOnClickListener given at construction, and which of them fire depends on each circle's
 * title.
 */
package com.sydefen.babyinpalm.main.fragment.community.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.fragment.community.entity.Circle;
import com.sydefen.babyinpalm.main.fragment.community.entity.MCircle;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CircleAdapter extends RecyclerView.Adapter{

    private LayoutInflater inflater;
    private List<Circle> circles;//圈子集合
    private Context context;
    private static final String TAG="CircleAdapter";
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * value makes onCreateViewHolder return null.
     */
    private static final int HEADER_VIEW = 1;
    private static final int CONTENT_VIEW = 2;
    private List<MCircle>mCircleList;//好友集合
    private CirclerOnClickListener listener;
    public CircleAdapter(Context context, List<Circle> circles, List<MCircle>mCircleList, CirclerOnClickListener listener) {
        this.inflater=LayoutInflater.from(context);
        this.context=context;
        this.circles=circles;
        this.listener=listener;
        this.mCircleList=mCircleList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == HEADER_VIEW){
            View headerView = inflater.inflate(R.layout.adapter_circle_header,parent,false);
            return new HeaderCircleHodler(headerView);
        }else if(viewType == CONTENT_VIEW){
            return new CirclerHolder(inflater.inflate(R.layout.adapter_circle,parent,false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Circle rows and the header are told apart by holder class, which follows the view type
        // chosen in getItemViewType.
        if(holder instanceof CirclerHolder) {
            CirclerHolder circlerHolder = (CirclerHolder) holder;
            // The adapter position indexes circles directly; the header, when present, takes
            // position 0 within the same count that getItemCount returns.
            final Circle circle=circles.get(position);
            circlerHolder.circle_descript.setText(circle.getDetail());
            circlerHolder.circle_title.setText(circle.getName());
            // The placeholder is set first so a recycled holder does not keep showing the previous
            // row's picture while the network load for this row is pending.
            circlerHolder.circle_img.setImageResource(R.mipmap.placeholder);
            // The view tag is kept equal to the scaled picture URL of the circle last bound to
            // this holder.
            if(circlerHolder.circle_img.getTag()==null||!circlerHolder.circle_img.getTag().equals(circle.getPicScaleUrl())){
                circlerHolder.circle_img.setTag(circle.getPicScaleUrl());
                BabyInPalmApplication.getImageLoader().loadNetworkImage(circlerHolder.circle_img, circle.getPicScaleUrl());
            }else{
                BabyInPalmApplication.getImageLoader().loadNetworkImage(circlerHolder.circle_img, circle.getPicScaleUrl());
            }
            // Only circles titled "更多兴趣圈" show the join button; every other row sets it GONE,
            // which also clears state left on a recycled holder.
            if(circle.getTitle().equals("更多兴趣圈"))
                circlerHolder.joinin.setVisibility(View.VISIBLE);

            else
                circlerHolder.joinin.setVisibility(View.GONE);


            circlerHolder.joinin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The join tap reports the position only for circles titled "更多兴趣圈", matching
                    // the visibility rule above.
                    if(circle.getTitle().equals("更多兴趣圈"))
                        listener.JoinClick(position);
                }
            });

            circlerHolder.circle_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row is forwarded only when the title is not "更多兴趣圈", so those
                    // rows act only through their join button.
                    if(!circle.getTitle().equals("更多兴趣圈"))
                        listener.lookClick(position);
                }
            });
            circlerHolder.circle_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press is forwarded only for the title "我加入的兴趣圈"; returning true
                    // consumes it on every row, so no ordinary click follows the long press.
                    if(circle.getTitle().equals("我加入的兴趣圈"))
                        listener.LongClick(position);
                    return true;
                }
            });
        }else if(holder instanceof HeaderCircleHodler) {
            HeaderCircleHodler circleHodler=(HeaderCircleHodler)holder;
            // A new HeaderAdapter is built on each header bind from the same friend list reference
            // this adapter holds.
            circleHodler.header_rv.setAdapter(new HeaderAdapter(mCircleList,context));
        }

    }

    @Override
    public int getItemCount() {
        // Counts circles only; the header does not add an extra position.
        return circles.size();
    }
    @Override
    public int getItemViewType(int position) {
        // A null friend list means no header, so position 0 becomes an ordinary circle row.
        if(mCircleList!=null&&position==0){
            return HEADER_VIEW;
        }else{
            return CONTENT_VIEW;
        }

    }
    //头部：好友的横向列表
    private class HeaderCircleHodler extends RecyclerView.ViewHolder {
        private RecyclerView header_rv;

        HeaderCircleHodler(View itemView) {
            super(itemView);
            header_rv=(RecyclerView)itemView.findViewById(R.id.header_rv);
            // The friend strip scrolls horizontally inside the vertical outer list.
            LinearLayoutManager llm = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
            header_rv.setLayoutManager(llm);
        }
    }
    private class CirclerHolder extends RecyclerView.ViewHolder {

        private LinearLayout circle_item;
        private CircleImageView circle_img;
        private TextView circle_title,circle_descript;
        private TextView joinin;
        CirclerHolder(View itemView) {
            super(itemView);
            this.circle_item=(LinearLayout)itemView.findViewById(R.id.circle_item);
            this.circle_img=(CircleImageView)itemView.findViewById(R.id.circle_img);
            this.circle_title=(TextView)itemView.findViewById(R.id.circle_title);
            this.circle_descript=(TextView)itemView.findViewById(R.id.circle_descript);
            this.joinin=(TextView)itemView.findViewById(R.id.joinin);
        }
    }

    /**
     * Callbacks receive the row's adapter position; each fires only under the title checks made in
     * onBindViewHolder.
     */
    public interface CirclerOnClickListener{
        void JoinClick(int position);
        void lookClick(int position);
        void LongClick(int position);
    }
}
