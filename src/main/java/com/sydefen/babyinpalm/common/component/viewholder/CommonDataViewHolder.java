/*
 * Caches the child views of a feed item layout. These cover the header (user id, name, avatar,
 * role and signature), then the content, time and image grid, the delete controls, the praise and
 * comment counters, a comment preview list and the share area. The constructor looks each view up
 * by id once, so code that keeps the holder can rebind its fields without repeating findViewById.
 * The holder has no logic beyond these lookups; all fields are public and are read and written
 * directly by its users.
 */
package com.sydefen.babyinpalm.common.component.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.vanniktech.emoji.EmojiTextView;

public class CommonDataViewHolder {
    public TextView userIdView;
    public TextView userNameView;
    public ImageView userImageView;
    public TextView roleView;
    public RelativeLayout roleView_ly;
    public TextView signView;
    public TextView baseIdView;
    /**
     * An EmojiTextView from the vanniktech emoji library, so the content text can render emoji.
     */
    public EmojiTextView contentView;
    public TextView timeView;
    public GridView imageGridView;
    public ImageView deleteImageView;
    /**
     * Held as a plain View, so the layout may use any view type under delete_view1.
     */
    public View delete_view1;
    public LinearLayout delete_view2;
    public LinearLayout praiseLinearLayout;
    public TextView praise_number;
    public ImageView praise_status;
    public LinearLayout praiseLinearLayout2;
    public  TextView praise_name;
    public LinearLayout commentLinearLayout;
    public TextView  comment_number;
    /**
     * Cast to FrameLayout, unlike commentLinearLayout, which is a LinearLayout.
     */
    public FrameLayout commentLinearLayout2;
    public TextView comment_number2;
    public LinearLayout comment_nunber_layout;
    public LinearLayout comment_content;
    public ListView comment_content_list;
    public TextView showall_notes;
    public LinearLayout shareLinearLayout;
    public RelativeLayout base_item;
    public LinearLayout praiselaout_commentlayout;

    /**
     * Each cast assumes the view under that id has this type; a different type throws
     * ClassCastException here. An id that is absent from itemView leaves its field null.
     */
    public CommonDataViewHolder(View itemView) {
        userIdView=(TextView)itemView.findViewById(R.id.user_id);
        userNameView=(TextView)itemView.findViewById(R.id.user_name);
        userImageView=(ImageView) itemView.findViewById(R.id.user_image);
        roleView=(TextView)itemView.findViewById(R.id.roleName);
        roleView_ly=(RelativeLayout)itemView.findViewById(R.id.roleName_ly);
        signView=(TextView)itemView.findViewById(R.id.sign);
        baseIdView=(TextView)itemView.findViewById(R.id.base_id);
        contentView=(EmojiTextView) itemView.findViewById(R.id.content);
        timeView=(TextView) itemView.findViewById(R.id.time);
        imageGridView=(GridView) itemView.findViewById(R.id.imageGridView);

        deleteImageView=(ImageView)itemView.findViewById(R.id.delete);
        delete_view1=itemView.findViewById(R.id.delete_view1);

        delete_view2=(LinearLayout)itemView.findViewById(R.id.delete_view2);
        praiseLinearLayout=(LinearLayout)itemView.findViewById(R.id.praiselayout);


        praise_number=(TextView)itemView.findViewById(R.id.praise_number);
        praise_status=(ImageView)itemView.findViewById(R.id.praise_status);


        praiseLinearLayout2=(LinearLayout) itemView.findViewById(R.id.praiselayout2);
        praise_name=(TextView)itemView.findViewById(R.id.praise_name);

        commentLinearLayout=(LinearLayout) itemView.findViewById(R.id.commentlayout);

        comment_number=(TextView)itemView.findViewById(R.id.comment_number);


        commentLinearLayout2=(FrameLayout) itemView.findViewById(R.id.commentlayout2);
        comment_number2=(TextView)itemView.findViewById(R.id.comment_number2);


        comment_nunber_layout=(LinearLayout) itemView.findViewById(R.id.comment_number_layout);
        comment_content=(LinearLayout)itemView.findViewById(R.id.comment_content);

        // A ListView nested inside the item, found here without any adapter attached.
        comment_content_list=(ListView)itemView.findViewById(R.id.comment_content_list);
        showall_notes=(TextView)itemView.findViewById(R.id.showallnotes);

        shareLinearLayout=(LinearLayout)itemView.findViewById(R.id.sharelayout);

        base_item=(RelativeLayout)itemView.findViewById(R.id.base_item);
        praiselaout_commentlayout=(LinearLayout)itemView.findViewById(R.id.praiselayout_commentlayout);
    }
}
