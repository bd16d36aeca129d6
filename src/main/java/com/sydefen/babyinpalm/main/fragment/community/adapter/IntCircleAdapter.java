/*
 * Backs a ListView of posts in an interest circle: author avatar and name, a clickable topic
 * prefix before the post text, an optional first picture with a marker when there are more, like
 * and comment counts, and the post time. getView reuses rows through a ViewHolder kept in the view
 * tag and binds each IntCircle by position. Every tap goes to an OnIntCircleClickListener that the
 * constructor does not take, so setOnIntCircleClickListener has to be called before any row is
 * tapped. The like button also plays a bounce animation after reporting the tap.
 */
package com.sydefen.babyinpalm.main.fragment.community.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.FormatSendMessageTime;
import com.sydefen.babyinpalm.common.util.GetDefaultImg;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class IntCircleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<IntCircle> intCircles;
    private Context context;
    /**
     * Set only through setOnIntCircleClickListener and null until then.
     */
    private OnIntCircleClickListener listener;
    private static final String TAG="IntCircleAdapter";
    public IntCircleAdapter(Context context, List<IntCircle> intCircles) {
        this.context=context;
        this.intCircles = intCircles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return intCircles==null?0:intCircles.size();
    }

    @Override
    public Object getItem(int position) {
        return intCircles==null?null:intCircles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // A row is inflated only when no view is offered for reuse; the holder in the tag spares
        // repeated findViewById calls.
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.adapter_intcircle, null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        final IntCircle intCircle=intCircles.get(position);

        viewHolder.intcircle_author.setText(intCircle.getAuthor());
        // The author name and the avatar both report onMovePersonal with the same position.
        viewHolder.intcircle_author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMovePersonal(position,v);
            }
        });
        // An empty or literal "null" icon falls back to a default avatar chosen from the author
        // name's hash code as a string.
        if(intCircle.getIcon().isEmpty()||intCircle.getIcon().equals("null")){
            viewHolder.intcircle_icon.setImageResource(GetDefaultImg.GetParent(intCircle.getAuthor().hashCode()+""));
        }else{
            viewHolder.intcircle_icon.setTag(intCircle.getIcon());
            if (intCircle.getIcon().equals(viewHolder.intcircle_icon.getTag())) {
                BabyInPalmApplication.getImageLoader().loadNetworkImage(viewHolder.intcircle_icon,intCircle.getIcon());
            }else {
                viewHolder.intcircle_icon.setImageResource(GetDefaultImg.GetParent(intCircle.getAuthor().hashCode() + ""));
            }
        }
        viewHolder.intcircle_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMovePersonal(position,v);
            }
        });
        // Both branches set an image, so a recycled row never keeps the previous post's like
        // state.
        if(intCircle.isLoveStatus())
            viewHolder.intcircle_love_btn2.setImageResource(R.mipmap.love_select);
        else
            viewHolder.intcircle_love_btn2.setImageResource(R.mipmap.love_off);
        // The topic is wrapped in ## markers ahead of the content, e.g. topic "abc" and content
        // "hi" give "##abc##hi".
        String topicAddContent="##"+intCircle.getTopicname()+"##"+intCircle.getContent();
        SpannableStringBuilder topicText= new SpannableStringBuilder("" + topicAddContent);
        ClickableSpan topicSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onMoveTopic(position,widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Topic text is drawn in the light_blue color resource with no underline.
                ds.setColor(context.getResources().getColor(R.color.light_blue));
                ds.setUnderlineText(false);
            }
        };
        // The span length is the topic length plus the four marker characters, so for "##abc##hi"
        // it covers indices 0 to 7 and leaves "hi" plain.
        topicText.setSpan(topicSpan, 0, intCircle.getTopicname().length()+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The comment count is inserted into the hascomment string resource as text.
        String comment_number = context.getResources().getString(R.string.hascomment, intCircle.getNotesize()+"");
        viewHolder.comment_number.setText(comment_number);
        viewHolder.intcircle_content.setText(topicText);
        viewHolder.intcircle_content.setMovementMethod(LinkMovementMethod.getInstance());
        // A final reference to the holder lets the click listeners below reach this row's views.
        final ViewHolder finalViewHolder = viewHolder;
        // Posts without a scaled URL hide the whole picture frame; otherwise it is made visible
        // again, since a recycled row may have hidden it.
        if(intCircle.getUrl_scale().isEmpty()){
            viewHolder.intcircle_layout.setVisibility(View.GONE);
        }else{
            viewHolder.intcircle_layout.setVisibility(View.VISIBLE);
            // The URL field holds picture URLs separated by semicolons and only the first is
            // shown, e.g. "a.jpg;b.jpg" displays a.jpg and shows multi_image because the split
            // yields 2 entries.
            String[] imgs=intCircle.getUrl().split(";");
            viewHolder.intcircle_image.setTag(imgs[0]);
            if(viewHolder.intcircle_image.getTag().equals(imgs[0])){
                BabyInPalmApplication.getImageLoader().loadNetworkImage(viewHolder.intcircle_image,imgs[0]);
            }
            if(imgs.length>1)
                viewHolder.multi_image.setVisibility(View.VISIBLE);
            else
                viewHolder.multi_image.setVisibility(View.GONE);
        }
        // A missing goods list is shown as zero likes rather than read for a size.
        if(intCircle.getGoodses()!=null) {

            viewHolder.praise_number.setText(intCircle.getGoodses().getSize()+"次点赞");
        }else{
            viewHolder.praise_number.setText("0次点赞");
        }
        // Long.parseLong throws NumberFormatException if the stored time is not numeric.
        viewHolder.intcircle_day.setText(FormatSendMessageTime.FormatTime(Long.parseLong(intCircle.getTime())));
        //各种监听事件
        viewHolder.intcircle_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickImage(position,finalViewHolder.intcircle_image);
            }
        });
        viewHolder.intcircle_love_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first and receives the button and counter so it can change
                // them; the button is then shrunk to scale 0 and bounced back to full size over
                // 500 ms.
                listener.onLove(position,finalViewHolder.intcircle_love_btn2,finalViewHolder.praise_number);
                finalViewHolder.intcircle_love_btn2.setScaleX(0);
                finalViewHolder.intcircle_love_btn2.setScaleY(0);
                finalViewHolder.intcircle_love_btn2.animate().scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).setDuration(500).start();

            }
        });
        viewHolder.intcircle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenu(position,v);
            }
        });
        viewHolder.intcircle_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is cast to ImageView, matching intcircle_com's declared type.
                listener.onComment(position,(ImageView) v);
            }
        });
        return convertView;
    }

    /**
     * The field is read when a tap happens, so replacing the listener affects rows that are
     * already bound.
     */
    public void setOnIntCircleClickListener(OnIntCircleClickListener listener){
        this.listener=listener;
    }

    /**
     * Every callback carries the row position; onLove also receives the like button and praise
     * counter so the caller can update them in place.
     */
    public interface OnIntCircleClickListener{
        void onMovePersonal(int position,View view);
        void onMoveTopic(int position,View view);
        void onClickImage(int position,ImageView imageView);
        void onLove(int position,ImageView loveButton,TextView praiseNumber);
        void onComment(int position,ImageView comment);
        void onMenu(int position,View view);
    }

    /**
     * Holds the row's views, looked up once per inflated row; each field reads a view id from the
     * adapter_intcircle layout.
     */
    class ViewHolder{
        View rootView;
        TextView comment_number;//有几条相关的评论
        FrameLayout intcircle_layout;
        ImageView multi_image;
        CircleImageView intcircle_icon;
        TextView intcircle_author;//发帖人
        ImageView intcircle_btn;
        ImageView intcircle_image;
        ImageView intcircle_love_btn2;//点击赞
        ImageView intcircle_com;//给当前帖子评论
        TextView praise_number,intcircle_content,intcircle_day;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.comment_number = (TextView) rootView.findViewById(R.id.comment_number);
            this.intcircle_layout = (FrameLayout) rootView.findViewById(R.id.intcircle_layout);
            this.multi_image = (ImageView) rootView.findViewById(R.id.multi_image);
            this.intcircle_icon = (CircleImageView) rootView.findViewById(R.id.intcircle_icon);
            this.intcircle_author = (TextView) rootView.findViewById(R.id.intcircle_author);
            this.intcircle_btn = (ImageView) rootView.findViewById(R.id.intcircle_btn);
            this.intcircle_image = (ImageView) rootView.findViewById(R.id.intcircle_image);
            this.intcircle_love_btn2 = (ImageView) rootView.findViewById(R.id.intcircle_love_btn2);
            this.intcircle_com = (ImageView) rootView.findViewById(R.id.intcircle_com);
            this.praise_number = (TextView) rootView.findViewById(R.id.praise_number);
            this.intcircle_content = (TextView) rootView.findViewById(R.id.intcircle_content);
            this.intcircle_day = (TextView) rootView.findViewById(R.id.intcircle_day);
        }
    }
}
