/*
 * Backs a ListView of comments (Notes), each row showing the author's avatar, a formatted send
 * time, and the author name rendered as a bold clickable prefix in front of the comment text.
 * getView reuses rows through a ViewHolder kept in the view tag, fills them from notesList by
 * position, and forwards name, reply and menu taps to the CommentListener given at construction.
 * Reply and menu handlers are attached only when the application holds a non-empty token, and the
 * reply button is hidden on comments whose author id matches the logged-in user in LoginDao.
 */
package com.sydefen.babyinpalm.main.fragment.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.Notes;
import com.sydefen.babyinpalm.common.util.FormatSendMessageTime;
import com.sydefen.babyinpalm.common.util.GetDefaultImg;
import com.sydefen.babyinpalm.common.util.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<Notes> notesList;
    private Context context;
    private CommentListener listener;
    private static final String TAG="CommentAdapter";
    public CommentAdapter(List<Notes> notesList, Context context, CommentListener listener) {
        this.notesList = notesList;
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        this.listener=listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows instead of failing.
        return notesList==null?0:notesList.size();
    }

    @Override
    public Object getItem(int position) {
        return notesList==null?null:notesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // A row is inflated only when nothing is offered for reuse; the holder stored in the tag
        // spares recycled rows from repeating findViewById.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.adapter_comment,null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        Notes notes=notesList.get(position);
        // An empty or literal "null" scaled URL falls back to a default avatar picked by
        // GetDefaultImg from the user name's hash code as a string; otherwise the URL is stored in
        // the tag and loaded from the network.
        if(notes.getUser().getUrl_scale().isEmpty()||notes.getUser().getUrl_scale().equals("null")){
            viewHolder.comment_icon.setImageResource(GetDefaultImg.GetParent(notes.getUser().getName().hashCode()+""));
        }else{
            viewHolder.comment_icon.setTag(notes.getUser().getUrl_scale());
            BabyInPalmApplication.getImageLoader().loadNetworkImage(viewHolder.comment_icon,notes.getUser().getUrl_scale());
        }
        // The stored time string is parsed as a long before formatting; a non-numeric value throws
        // NumberFormatException.
        viewHolder.comment_time.setText(FormatSendMessageTime.FormatTime(Long.valueOf(notes.getTime())));
        LogUtil.d(TAG,notes.getUser().getName());
        // The trailing space separates the name from the content appended after it.
        SpannableStringBuilder builder = new SpannableStringBuilder(notes.getUser().getName()+" ");
        ClickableSpan clickablespan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClickPersonal(position,view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the name black, 5 pixels larger than the current text size, fake-bold and
                // without the usual link underline.
                ds.setColor(Color.BLACK);
                ds.setTextSize(ds.getTextSize()+5);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        };
        // The span covers the name only: for the name "Ann" it spans indices 0 to 3, the space at
        // 3 stays plain, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended content from inheriting
        // it.
        builder.setSpan(clickablespan, 0,notes.getUser().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(notes.getContent());
        viewHolder.comment_content.setText(builder);
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        viewHolder.comment_content.setMovementMethod(LinkMovementMethod.getInstance());
        // Without a token, no reply or menu listener is set in this call.
        if(!BabyInPalmApplication.getToken().equals("")){
            // Reply is hidden when the comment author's id equals the logged-in user's id and
            // shown otherwise, overwriting whatever a recycled row carried.
            if(notes.getUser().getId().equals(LoginDao.user.getId())){
                viewHolder.reply.setVisibility(View.GONE);
            }else{
                viewHolder.reply.setVisibility(View.VISIBLE);
            }
            viewHolder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickCommentBtn(position,v);
                }
            });
            viewHolder.menu_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickMenu(position,v);
                }
            });
        }
        return convertView;
    }

    /**
     * Each callback gets the row position and the tapped view; onClickPersonal comes from the name
     * span, the other two from the reply and menu views.
     */
    public interface CommentListener{
        void onClickCommentBtn(int position,View v);
        void onClickPersonal(int position,View v);
        void onClickMenu(int position,View v);
    }

    private class ViewHolder{
        View rootView;
        CircleImageView comment_icon;
        TextView comment_content,reply,comment_time;
        ImageView menu_comment;
        public ViewHolder(View view){
            this.rootView=view;
            comment_icon=(CircleImageView)rootView.findViewById(R.id.comment_icon);
            comment_content=(TextView)rootView.findViewById(R.id.comment_content);
            reply=(TextView)rootView.findViewById(R.id.reply);
            comment_time=(TextView)rootView.findViewById(R.id.comment_time);
            menu_comment=(ImageView)rootView.findViewById(R.id.menu_comment);

        }
    }

}
