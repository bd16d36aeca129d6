/*
 * Shows one interest-circle post with its comments and lets the user add, delete or report
 * comments. The post arrives as the "info" extra; its notes list is handed to the adapter and is
 * also the list that the background tasks clear, fill or shrink before they call
 * notifyDataSetChanged. Each server call runs in an AsyncTask that holds the activity weakly and
 * returns a flag: 0 for success, 2 for an IOException, 3 for a JSONException. Refresh and
 * load-more both read the shared static CommentDao.noteList, which CommentDao.getNotes fills
 * before onPostExecute runs. The activity sets a result that carries refresh=true after a comment
 * is sent or deleted.
 */
package com.sydefen.babyinpalm.main.fragment.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.Notes;
import com.sydefen.babyinpalm.common.util.FormatSendMessageTime;
import com.sydefen.babyinpalm.common.util.GetDefaultImg;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.community.adapter.CommentAdapter;
import com.sydefen.babyinpalm.main.fragment.community.dao.CommentDao;
import com.sydefen.babyinpalm.main.fragment.community.dao.IntCircleDao;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.sydefen.babyinpalm.main.fragment.community.fragment.InterestCircle;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;

/*
 * 功能: 评论界面
 */
public class CommentActivity extends BaseActivity implements RhyLayout.RhyListener {

    /**
     * List layout that drives pull-to-refresh and load-more through the RhyListener callbacks and
     * holds the post header view.
     */
    private RhyLayout comment_layout;
    private UsualHeaderLayout comment_header;

    /**
     * Post being shown; its notes list is the same list object the adapter displays, so changes
     * made to it show up after notifyDataSetChanged.
     */
    private IntCircle intCircle;

    private CommentAdapter commAdapter;

    private EditText comment_send_content;
    private TextView comment_send;

    /**
     * Dialog builder for the comment menu, kept as a field and set through CommentActivity.this
     * because initData declares a local variable of the same name.
     */
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData calls comment_layout and
        // setRefreshLoadMore uses it.
        setContentView(R.layout.activity_comment);

        initView();

        initData();
    }

    /**
     * Builds the post header (icon, author and topic links, body, time), sets up the adapter and
     * its callbacks, then starts the first refresh.
     */
    private void initData() {
        intCircle = (IntCircle) getIntent().getSerializableExtra("info");

        View view = LayoutInflater.from(this).inflate(R.layout.comment_header,null);
        ImageView icon = (ImageView) view.findViewById(R.id.comment_theme_icon);
        TextView content = (TextView) view.findViewById(R.id.comment_theme_content);
        TextView time = (TextView) view.findViewById(R.id.comment_theme_time);

        // An empty icon or the literal text "null" counts as having no picture, so a default image
        // is picked from the author name's hash code.
        if(intCircle.getIcon().isEmpty()||intCircle.getIcon().equals("null")){
            icon.setImageResource(GetDefaultImg.GetParent(intCircle.getAuthor().hashCode()+""));
        }else{
            // The view is tagged with the URL before the shared image loader fetches into it.
            icon.setTag(intCircle.getIcon());
            BabyInPalmApplication.getImageLoader().loadNetworkImage(icon,intCircle.getIcon());
        }
        // The two trailing spaces separate the author link from the topic link that follows it.
        SpannableStringBuilder builder = new SpannableStringBuilder(intCircle.getAuthor()+"  ");

        //设置点击事件，对用户的点击进行处理
        ClickableSpan authorPerson = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(CommentActivity.this, SomeOneActivity.class);
                intent.putExtra("type", "personal");
                intent.putExtra("id", intCircle.getUserId());
                intent.putExtra("icon", intCircle.getIcon());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLACK);
                // The author name is drawn 5 px larger than the surrounding text, in bold and
                // without an underline.
                ds.setTextSize(ds.getTextSize()+5);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        };
        // The span covers only the name, not the two trailing spaces, so tapping the gap does not
        // open the profile.
        builder.setSpan(authorPerson, 0, intCircle.getAuthor().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The topic is wrapped as "##name##"; for a topic "Sleep" the text is "##Sleep##", 9
        // characters long.
        SpannableStringBuilder topic = new SpannableStringBuilder("##" + intCircle.getTopicname() + "##");

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(CommentActivity.this, SomeOneActivity.class);
                intent.putExtra("type", "topic");
                intent.putExtra("id",intCircle.getTopicid());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.light_blue));
                ds.setTextSize(ds.getTextSize());
                ds.setUnderlineText(false);
            }
        };

        // The end offset is the name length plus 4 for the two "##" pairs, so for "Sleep" the span
        // covers 5 + 4 = 9 characters, the whole topic text.
        topic.setSpan(clickSpan, 0, intCircle.getTopicname().length()+4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(topic).append(intCircle.getContent());
        content.setText(builder);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        // The post time must be a numeric string of milliseconds; Long.parseLong throws on
        // anything else.
        time.setText(FormatSendMessageTime.FormatTime(Long.parseLong(intCircle.getTime())));

        comment_layout.setHeaderView(view);

        // Must run before the adapter is built, because it replaces a null notes list with an
        // empty one that the adapter and the tasks rely on.
        setRefreshLoadMore();

        commAdapter = new CommentAdapter(intCircle.getNotes(),this,new CommentAdapter.CommentListener() {
            @Override
            public void onClickCommentBtn(int position, View view) {
                // Reply prefill: the field text is replaced with "@name " for the tapped comment's
                // author, in a font 5 px smaller than the field's own text.
                SpannableStringBuilder builder = new SpannableStringBuilder("@" + intCircle.getNotes().get(position).getUser().getName() + " ");
                builder.setSpan(new AbsoluteSizeSpan((int) (comment_send_content.getTextSize()-5)),0,builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                comment_send_content.setText(builder);
                // Moves the cursor past the prefilled mention so typing continues after it.
                comment_send_content.setSelection(comment_send_content.getText().length());
            }

            @Override
            public void onClickPersonal(int position, View view) {
                Intent intent = new Intent(CommentActivity.this, SomeOneActivity.class);
                intent.putExtra("type", "personal");
                Notes note = intCircle.getNotes().get(position);
                intent.putExtra("id", note.getUser().getId());
                intent.putExtra("icon",note.getUser().getUrl_scale());
                startActivity(intent);
            }

            @Override
            public void onClickMenu(final int position, View view) {
                CommentActivity.this.builder = new AlertDialog.Builder(CommentActivity.this);
                // Menu item 0 reads "删除" (delete) when the comment's author id matches the
                // logged-in user, otherwise "举报" (report); item 1 cancels.
                String message = intCircle.getNotes().get(position).getUser().getId().equals(LoginDao.user.getId())?"删除":"举报";
                CommentActivity.this.builder.setItems(new CharSequence[]{message,"取消"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Notes note = intCircle.getNotes().get(position);
                        if(which==0){
                            // An empty token means a visitor, who gets a hint toast instead of any
                            // server call.
                            if(BabyInPalmApplication.getToken().equals("")){
                                ToastUtil.showToast(CommentActivity.this,R.string.vistor_tp1,Toast.LENGTH_SHORT);
                            }else{
                                // Ownership is checked again at tap time to choose between
                                // deleting and reporting, matching the label picked when the menu
                                // was built.
                                if(note.getUser().getId().equals(LoginDao.user.getId())){
                                    deleteNoteAsync = new DeleteNoteAsync(CommentActivity.this,position);
                                    deleteNoteAsync.executeOnExecutor(Executors.newCachedThreadPool(),note.getId());
                                }else{
                                    reportAsync = new ReportAsync(CommentActivity.this);
                                    reportAsync.executeOnExecutor(Executors.newCachedThreadPool(),note.getId(),note.getUser().getId(),"1");
                                }
                            }
                        }
                    }
                }).show();
            }
        });
        comment_layout.setAdapter(commAdapter);
        // Shows the refresh indicator and then calls onRefresh directly, so the newest comments
        // are fetched as soon as the screen opens.
        comment_layout.setRefresh(true);
        comment_layout.onRefresh();
    }

    /**
     * Decides load-more from the notes list carried with the post: fewer than 10 notes (for
     * example 7) means no further page and a blank footer, while 10 or more turns load-more on.
     */
    private void setRefreshLoadMore() {
        if(intCircle.getNotes()==null){
            intCircle.setNotes(new ArrayList<Notes>());
            comment_layout.noMore("");
            comment_layout.setLoadMore(false);
        }else if(intCircle.getNotes().size()<10){
            comment_layout.noMore("");
            comment_layout.setLoadMore(false);
        }else{
            comment_layout.hasMore();
            comment_layout.setLoadMore(true);
        }
    }

    /**
     * Same rule as setRefreshLoadMore, but judged on the page just fetched into
     * CommentDao.noteList; a short page shows an "-- end --" footer, while a null list shows a
     * blank one.
     */
    private void setLoadMore() {
        if(CommentDao.noteList==null){
            comment_layout.noMore("");
            comment_layout.setLoadMore(false);
        }else if(CommentDao.noteList.size()<10){
            comment_layout.noMore("-- end --");
            comment_layout.setLoadMore(false);
        }else{
            comment_layout.hasMore();
            comment_layout.setLoadMore(true);
        }
    }

    private void initView() {
        comment_layout = (RhyLayout) findViewById(R.id.comment_layout);
        comment_layout.setRhyListener(this);
        // Text shown while the list has no comments.
        comment_layout.setEmptyView("暂无评论,快来评论吧!");

        comment_header = (UsualHeaderLayout) findViewById(R.id.comment_header);
        comment_header.setTitle(R.string.comment);
        // The header's second action view is hidden because this screen does not use it.
        comment_header.getEdit2View().setVisibility(View.GONE);
        comment_header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        comment_send_content = (EditText) findViewById(R.id.comment_send_content);
        comment_send = (TextView) findViewById(R.id.comment_send);
        // The activity's onClick dispatches on view id; only the send button is handled.
        comment_send.setOnClickListener(this);
    }

    private RefreshAsync refreshAsync;

    @Override
    public void onRefresh() {
        // Refresh uses the current time as its cursor, so the newest page is requested.
        refreshAsync = new RefreshAsync(this);
        refreshAsync.executeOnExecutor(Executors.newCachedThreadPool(),intCircle.getId(),System.currentTimeMillis()+"","1");
    }

    private static class RefreshAsync extends AsyncTask<String,Integer,Integer>{
        private WeakReference<CommentActivity> mac;

        RefreshAsync(CommentActivity activity){
            mac = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any other flag that CommentDao.getNotes returns passes through unchanged and matches no
         * case in onPostExecute, so nothing is shown for it.
         */
        @Override
        protected Integer doInBackground(String... params) {
            String community_id = params[0];
            String time = params[1];
            String ref = params[2];

            int flag = 0;
            try {
                flag = CommentDao.getNotes(community_id,time,ref);
            } catch (IOException e) {
                flag = 2;
            } catch (JSONException e) {
                flag = 3;
            }

            return flag;
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            if(!isCancelled()){
                // The indicator is cleared for every flag, success or failure, so a failed refresh
                // does not stay spinning.
                mac.get().comment_layout.setRefresh(false);
                switch (flag){
                    case 0:
                        // Refresh replaces the whole list in place rather than swapping the list
                        // object, because the adapter holds this same list.
                        mac.get().intCircle.getNotes().clear();
                        mac.get().intCircle.getNotes().addAll(CommentDao.noteList);
                        mac.get().commAdapter.notifyDataSetChanged();
                        // Load-more is recomputed from the refreshed list, so a refresh that
                        // returns fewer than 10 notes turns load-more off.
                        mac.get().setRefreshLoadMore();
                        break;
                    case 2:
                        ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    private LoadMoreAsync loadMoreAsync;

    @Override
    public void onLoadMore() {
        loadMoreAsync = new LoadMoreAsync(this);
        // The time of the last loaded note is the cursor for the next page. The list must not be
        // empty here; load-more is only turned on once at least 10 notes are loaded.
        loadMoreAsync.executeOnExecutor(Executors.newCachedThreadPool(),intCircle.getId(),intCircle.getNotes().get(intCircle.getNotes().size()-1).getTime(),"1");
    }

    private static class LoadMoreAsync extends AsyncTask<String,Integer,Integer>{
        private WeakReference<CommentActivity> mac;

        LoadMoreAsync(CommentActivity activity){
            mac = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String community_id = params[0];
            String time = params[1];
            String ref = params[2];

            int flag = 0;
            try {
                flag = CommentDao.getNotes(community_id, time, ref);
            } catch (IOException e) {
                flag = 2;
            } catch (JSONException e) {
                flag = 3;
            }

            return flag;
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            if(!isCancelled()){
                switch (flag){
                    case 0:
                        // Load-more appends the fetched page to the end and never clears, so
                        // earlier notes stay in place.
                        mac.get().intCircle.getNotes().addAll(CommentDao.noteList);
                        mac.get().commAdapter.notifyDataSetChanged();
                        // The size of this page alone decides whether another page is offered: a
                        // page of 10 keeps load-more on, and a page of 4 ends it.
                        mac.get().setLoadMore();
                        break;
                    case 2:
                        ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    /**
     * Touch events passed in through the list layout's listener are never consumed here.
     */
    @Override
    public boolean TouchEven(MotionEvent ev) {
        return false;
    }

    private SendCommentAsync sendCommentAsync;

    /**
     * Trims the input, rejects it if blank, clears the field and sends the comment together with
     * the post id and topic id.
     */
    private void submit() {
        String content = comment_send_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入评论", Toast.LENGTH_SHORT).show();
            return;
        }

        // The field is cleared before the request, so on a failure the typed text is gone and only
        // the error toast remains.
        comment_send_content.setText("");

        sendCommentAsync = new SendCommentAsync(this);
        sendCommentAsync.executeOnExecutor(Executors.newCachedThreadPool(),intCircle.getId(),content,intCircle.getTopicid());
    }

    private static class SendCommentAsync extends AsyncTask<String,Integer,Integer>{
        private WeakReference<CommentActivity> mac;

        private SendCommentAsync(CommentActivity activity){
            mac = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The send button is disabled until onPostExecute re-enables it, so a second tap
            // cannot start another send while this one is running.
            mac.get().comment_send.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            String id = params[0];
            String content = params[1];
            String topic_id = params[2];
            int flag = 0;
            try {
                flag = CommentDao.SendComment(id,content,topic_id);
            } catch (IOException e) {
                flag = 2;
            } catch (JSONException e) {
                flag = 3;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            if(!isCancelled()){
                mac.get().comment_send.setEnabled(true);
                switch (flag){
                    case 0:
                        // On success the list is refreshed to show the new comment, and the
                        // activity result is marked so the caller knows to reload.
                        mac.get().comment_layout.setRefresh(true);
                        mac.get().onRefresh();
                        mac.get().isTouch();
                        break;
                    case 2:
                        ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get(), R.string.data_error, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    private DeleteNoteAsync deleteNoteAsync;

    private static class DeleteNoteAsync extends AsyncTask<String,Integer,Integer>{
        private WeakReference<CommentActivity> mac;
        /**
         * Index of the deleted comment in the shared notes list, captured when the menu item was
         * tapped.
         */
        private int position;

        DeleteNoteAsync(CommentActivity activity,int position){
            mac = new WeakReference<>(activity);
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String id = params[0];
            int flag = 0;
            try {
                // Deletes the comment by its id through the circle DAO, passing a fixed second
                // argument of 4.
                flag = IntCircleDao.DeleteNote(id,4);
            } catch (IOException e) {
                flag = 2;
            } catch (JSONException e) {
                flag = 3;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            if(!isCancelled()){
                switch (flag){
                    case 0:
                        // Removes the entry by the index saved earlier, so it assumes the list was
                        // not reordered or refreshed while the delete was running.
                        mac.get().intCircle.getNotes().remove(position);
                        mac.get().commAdapter.notifyDataSetChanged();
                        mac.get().isTouch();
                        break;
                    case 2:
                        ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    private ReportAsync reportAsync;

    private static class ReportAsync extends AsyncTask<String,Integer,Integer>{
        private WeakReference<CommentActivity> mac;

        private ReportAsync(CommentActivity activity){
            mac = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int flag = 0;
            try {
                // Arguments are the comment id, its author's id and the fixed "1" passed in from
                // the menu.
                flag = IntCircleDao.ReportCommunity(params[0],params[1],params[2]);
            } catch (IOException e) {
                flag = 2;
            } catch (JSONException e) {
                flag = 3;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            if(!isCancelled()){
                switch (flag){
                    case 0:
                        // Reporting leaves the list as it is; the only feedback is a success
                        // toast.
                        ToastUtil.showToast(mac.get(),"举报成功",Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comment_send:
                // A visitor, shown by an empty token, may not comment and gets the same hint toast
                // as in the menu.
                if(BabyInPalmApplication.getToken().equals("")){
                    ToastUtil.showToast(this,R.string.vistor_tp1,Toast.LENGTH_SHORT);
                }else{
                    submit();
                }
                break;
        }
    }

    /**
     * Sets RESULT_OK with a "refresh" extra of true on the intent sent back to the caller; it can
     * be called several times, and the last result set before finishing is the one returned.
     */
    private void isTouch(){
        Intent intent = new Intent(this, InterestCircle.class);
        intent.putExtra("refresh",true);
        setResult(RESULT_OK,intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels every task started on this screen, so their results are not applied to a
        // destroyed activity.
        super.onDestroy();
        if(sendCommentAsync!=null)
            sendCommentAsync.cancel(true);
        if(refreshAsync!=null)
            refreshAsync.cancel(true);
        if(loadMoreAsync!=null)
            loadMoreAsync.cancel(true);
        if(deleteNoteAsync!=null)
            deleteNoteAsync.cancel(true);
        if(reportAsync!=null)
            reportAsync.cancel(true);
    }
}
