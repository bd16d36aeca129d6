/*
 * Fills the horizontal friend strip shown in CircleAdapter's header, one avatar and name per
 * MCircle in the list. Tapping an entry starts SomeOneActivity through the context passed in,
 * carrying the friend's id and icon and the type "personal" as extras.
 */
package com.sydefen.babyinpalm.main.fragment.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.GetDefaultImg;
import com.sydefen.babyinpalm.main.fragment.community.activity.SomeOneActivity;
import com.sydefen.babyinpalm.main.fragment.community.entity.MCircle;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HeaderAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<MCircle> mCircleList;
    private LayoutInflater inflater;
    public HeaderAdapter(List<MCircle>mCircleList,Context context){
        this.context=context;
        this.mCircleList=mCircleList;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every entry uses one layout, so viewType is ignored.
        View view=inflater.inflate(R.layout.adapter_circle_header_c,parent,false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            final MCircle mCircle = mCircleList.get(position);
            // Icons that are empty or the literal string "null" get a default avatar derived from
            // the name's hash code; others are loaded from the network with the URL kept in the
            // view tag.
            if(mCircle.getIcon().isEmpty()||mCircle.getIcon().equals("null")){
                headerHolder.icon.setImageResource(GetDefaultImg.GetParent(mCircle.getName().hashCode() + ""));
            }else{
                headerHolder.icon.setTag(mCircle.getIcon());
                BabyInPalmApplication.getImageLoader().loadNetworkImage(headerHolder.icon,mCircle.getIcon());
            }
            headerHolder.name.setText(mCircle.getName());
            // The listener is replaced on every bind and captures the MCircle bound now, so a
            // recycled holder opens the friend it currently shows.
            headerHolder.header_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,SomeOneActivity.class);
                    intent.putExtra("id",mCircle.getId());
                    intent.putExtra("icon",mCircle.getIcon());
                    intent.putExtra("type","personal");
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero entries, so onBindViewHolder is never asked to read from it.
        return mCircleList!=null?mCircleList.size():0;
    }

    private class HeaderHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private CircleImageView icon;
        private LinearLayout header_root;
        public HeaderHolder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.header_name);
            icon=(CircleImageView)itemView.findViewById(R.id.header_icon);
            header_root=(LinearLayout)itemView.findViewById(R.id.header_root);
        }
    }
}
