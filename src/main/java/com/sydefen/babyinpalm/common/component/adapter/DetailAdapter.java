/*
 * Binds the comment list held by a CommonBaseData to rows of base_item_detail_comment_item,
 * showing each comment's author avatar, name, formatted time and text. Rows are recycled through
 * ViewHolder tags. Only comments whose author id matches the logged-in user (LoginDao.user) get a
 * visible delete icon. Tapping it opens a confirmation dialog built from one shared
 * AlertDialog.Builder, and confirming passes that comment's Notes to the DeleteNotesListener,
 * which does the actual removal.
 */
package com.sydefen.babyinpalm.common.component.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.common.entity.Notes;
import com.sydefen.babyinpalm.common.listener.DeleteNotesListener;
import com.sydefen.babyinpalm.common.util.FormatSendMessageTime;
import com.sydefen.babyinpalm.common.util.GetDefaultImg;

import de.hdodenhof.circleimageview.CircleImageView;

public class DetailAdapter extends BaseAdapter{
    private Context context;
    private CommonBaseData list;
    private LayoutInflater inflater;
    /**
     * Shared across all rows. The message is set once here, while the buttons are set again on
     * every delete tap so that the positive button acts on the row just tapped.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private DeleteNotesListener listener;

    public DetailAdapter(Context context, CommonBaseData list, DeleteNotesListener listener){
        this.context=context;
        this.list=list;
        inflater=LayoutInflater.from(context);
        builder = new AlertDialog.Builder(context);
        builder.setMessage("是否需要删除这条评论");
        this.listener=listener;
    }

    @Override
    public int getCount() {
        // Zero when the comment list is null, so the list view never calls getView in that case
        // and getView can read the list without its own null check.
        return list.getComment_list()!=null
                ?list.getComment_list().size()
                :0;

    }

    @Override
    public Object getItem(int position) {
        return list.getComment_list()!=null?
                list.getComment_list().get(position):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses its ViewHolder from the tag, so every field must be set below on
        // each bind or it keeps the previous comment's values.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.base_item_detail_comment_item,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        final Notes content=list.getComment_list().get(position);
        holder.comment_user_name.setText(content.getUser().getName());
        // The time is stored as a string holding a long value and is parsed here; a string that is
        // not a whole number makes Long.parseLong throw NumberFormatException.
        holder.comment_time.setText(FormatSendMessageTime
                .FormatTime(Long.parseLong(content.getTime())));
        String url_scale = content.getUser().getUrl_scale();
         // Both an empty URL and the literal text "null" count as no avatar; otherwise the view is
         // tagged with the URL before the network load starts.
         if(!url_scale.isEmpty()&&!url_scale.equals("null")){
                 holder.comment_user_img.setTag(url_scale);
                 BabyInPalmApplication.getImageLoader()
                            .loadNetworkImage(holder.comment_user_img,url_scale);
         }else{
             // Without an avatar, a default image is picked from the decimal string of the name's
             // hashCode, so the same name always maps to the same default.
             holder.comment_user_img.setImageResource(GetDefaultImg.
                     GetParent(""+content.getUser().getName().hashCode()));
         }
        holder.detail_comment_content.setText(content.getContent());
        // Visibility is set in both branches because a recycled row may still show the icon from
        // another comment.
        if(content.getUser().getId().equals(LoginDao.user.getId())){
            holder.delete_notes.setVisibility(View.VISIBLE);
        }else {
            holder.delete_notes.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind so the click captures this row's content rather
        // than the comment the recycled view showed before.
        holder.delete_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.deleteNotes(content);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog=builder.create();
                dialog.show();
            }
        });
        return convertView;
    }

    class ViewHolder{
        View rootView;
        CircleImageView comment_user_img;
        TextView comment_user_name;
        TextView comment_time;
        TextView detail_comment_content;
        ImageView delete_notes;
        public ViewHolder(View rootView){
            this.rootView=rootView;
            comment_user_img=(CircleImageView)rootView.findViewById(R.id.comment_user_img);
            comment_user_name=(TextView) rootView.findViewById(R.id.comment_user_name);
            comment_time=(TextView) rootView.findViewById(R.id.comment_time);
            detail_comment_content=(TextView)rootView.findViewById(R.id.detail_comment_content);
            delete_notes=(ImageView)rootView.findViewById(R.id.detail_delete);
        }
    }
}
