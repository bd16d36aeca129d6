/*
 * Exercises the detail screen of a post: a row's tap in a feed list starts DetailActivity for a
 * result, and each test drives likes, comments, deletes and sharing there against the server's
 * stores. The helper keeps the intent that started the detail so its result can be handed back to
 * the list, which must then show the changed like count and state. Because the server is shared by
 * all tests in the class, tests that add notes or likes to a seeded post restore them at the end.
 * The main looper is advanced by hand where the screen delays its own refresh.
 */
package com.sydefen.babyinpalm.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityDataList;
import com.sydefen.babyinpalm.common.actitity.DetailActivity;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 2: the detail of a post (DetailActivity, DetailAdapter): likers, comments, share, and the result for the list. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The detail of the list's row, started as the row's tap starts it. */
    private static DetailActivity detail(ActivityDataList list, int position, Intent[] started) {
        // Taps the row's base item as a user would, so the detail gets exactly the intent the list
        // builds.
        Feeds.row(list.findViewById(R.id.recyclerView), position).findViewById(R.id.base_item).performClick();
        // Kept in the array so the caller can later pass the detail's result to the list with the
        // same intent.
        started[0] = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DetailActivity.class, started[0]).setup().get();
    }

    private static ListAdapter comments(Activity detail) {
        // The comment ListView wraps its adapter with header and footer views, so counts are taken
        // from the wrapped adapter.
        return ((HeaderViewListAdapter) Feeds.listView(detail.findViewById(R.id.comment_list)).getAdapter()).getWrappedAdapter();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PopupWindow commentBox(DetailActivity detail) {
        detail.findViewById(R.id.comment_content_detail).performClick();
        // Tapping the comment field opens a popup with the input, taken from the application's
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void commentIsSentShownAndDeletedAndTheItemGoesBack() throws Exception {
        Feeds.login("13800000001");
        ActivityDataList list = Feeds.open(0, 10);
        Intent[] started = new Intent[1];
        final DetailActivity detail = detail(list, 0, started);
        // The seeded notice no1 starts with 2 likes, so two liker slots are filled and the third
        // is hidden.
        assertEquals("2", text(detail, R.id.praise_number_detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.user2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.user3).getVisibility());
        assertEquals(3, comments(detail).getCount());

        PopupWindow box = commentBox(detail);
        box.getContentView().findViewById(R.id.send_commom).performClick();
        // An empty comment is refused on the click, before any request.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) box.getContentView().findViewById(R.id.contentet)).setText("谢谢园长");
        box.getContentView().findViewById(R.id.send_commom).performClick();
        Store.Post post = Feeds.post(server.store.notices, "no1");
        // The server's note list grows to 5 while the detail shows 4, so server and screen counts
        // are checked separately.
        Backend.waitFor(() -> post.notes.size() == 5);
        Backend.waitFor(() -> { // the refresh waits 2 s after the answer arrives
            // Each poll moves the main looper clock on by 2 seconds so the delayed refresh gets to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return comments(detail).getCount() == 4;
        });
        // Position 0 is the newest comment, since new ones are shown on top.
        View newest = Feeds.row(detail.findViewById(R.id.comment_list), 0);
        assertEquals("谢谢园长", ((TextView) newest.findViewById(R.id.detail_comment_content)).getText().toString());
        assertEquals("发现有1新评论", text(detail, R.id.new_notes));
        assertEquals("5", text(detail, R.id.praise_number_red));

        newest.findViewById(R.id.detail_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete waits for the positive button of a confirm dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> post.notes.size() == 4 && comments(detail).getCount() == 3);
        // The remaining row at position 1 belongs to another user, so it offers no delete.
        assertEquals(View.GONE, Feeds.row(detail.findViewById(R.id.comment_list), 1).findViewById(R.id.detail_delete).getVisibility());

        detail.findViewById(R.id.praise_img_detail).performClick();
        // Liking raises the shown count from 2 to 3 once the server answers.
        Backend.waitFor(() -> "3".equals(text(detail, R.id.praise_number_detail)));
        assertTrue(post.likes.contains("u1"));
        // The detail sets its result as soon as the like lands, without waiting for the screen to
        // close.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(((CommonBaseData) result.getSerializableExtra("item")).isPraise_status());
        // Handing the result back with the original intent updates the list's row and its item in
        // place.
        shadowOf(list).receiveResult(started[0], Activity.RESULT_OK, result);
        assertEquals("3", ((TextView) Feeds.row(list.findViewById(R.id.recyclerView), 0).findViewById(R.id.praise_number)).getText().toString());
        assertTrue(list.mList.get(0).isPraise_status());
    }

    @Test
    public void shareAsksForTheLinkThenOpensTheShareBoard() throws Exception {
        Feeds.login("13800000002");
        ActivityDataList list = Feeds.open(1, 2);
        DetailActivity detail = detail(list, 0, new Intent[1]);
        detail.findViewById(R.id.share_detail).performClick();
        // The share path needs a server answer first, so the test waits for the resulting toast.
        Backend.waitFor(() -> "QQ 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareOfAPostGoneFromTheServerShowsNetError() throws Exception {
        Feeds.login("13800000002");
        // Seeded at the current time so it is the newest meal and lands at row 0.
        Store.Post gone = Feeds.seed("m8", "u2", "今日午餐：面条");
        server.store.meals.add(gone);
        ActivityDataList list = Feeds.open(1, 3);
        DetailActivity detail = detail(list, 0, new Intent[1]);
        // Removed only after the detail has opened, so the share request meets a post the server
        // no longer has.
        server.store.meals.remove(gone);
        detail.findViewById(R.id.share_detail).performClick();
        // Here the failure shows net_error, whereas a failed delete from the list shows
        // server_error.
        Backend.waitFor(() -> detail.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void visitorMayReadButNotCommentOrLike() throws Exception {
        Feeds.visitor();
        ActivityDataList list = Feeds.open(4, 2);
        DetailActivity detail = detail(list, 0, new Intent[1]);
        // The visitor still loads the post's comments; b1 has one.
        assertEquals(1, comments(detail).getCount());
        detail.findViewById(R.id.comment_content_detail).performClick();
        assertEquals(detail.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
        // No comment popup may open for a visitor.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Clears the toast so the next assertion sees a fresh one from the like tap.
        ShadowToast.reset();
        detail.findViewById(R.id.praise_img_detail).performClick();
        assertEquals(detail.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
        assertNotNull(Feeds.post(server.store.messages, "b1"));
        // The refused like never reached the server.
        assertTrue(Feeds.post(server.store.messages, "b1").likes.isEmpty());
    }

    private static Store.Note note(String id, String userId, String content) {
        Store.Note n = new Store.Note();
        n.id = id;
        n.userId = userId;
        n.content = content;
        // Current time makes a new note the newest, so it sorts first.
        n.time = System.currentTimeMillis();
        return n;
    }

    @Test
    public void newerCommentsComeOnTopWithoutTheShownOnesAgain() throws Exception {
        Feeds.login("13800000001");
        ActivityDataList list = Feeds.open(0, 10);
        final DetailActivity detail = detail(list, 0, new Intent[1]);
        assertEquals(3, comments(detail).getCount());
        // Added straight into the server's store so the screen only learns of it through the next
        // fetch.
        Feeds.post(server.store.notices, "no1").notes.add(note("n9", "u6", "谢谢老师"));
        detail.getShowComment_list(0, "0"); // a reply with every comment of the post, the shown ones too
        Backend.waitFor(() -> "发现有1新评论".equals(text(detail, R.id.new_notes)));
        // Four and not seven: comments already shown are not added a second time.
        assertEquals(4, comments(detail).getCount());
        assertEquals("谢谢老师", ((TextView) Feeds.row(detail.findViewById(R.id.comment_list), 0).findViewById(R.id.detail_comment_content)).getText().toString());
        // Removes the note so later tests see the seeded comments.
        Feeds.post(server.store.notices, "no1").notes.removeIf(n -> n.id.equals("n9"));
    }

    @Test
    public void unlikeByTheFirstLikerRemovesJustThatName() throws Exception {
        Feeds.login("13800000002"); // 李老师, first of the two who like no1
        // Marks no1 as liked locally, so the tap below sends an unlike instead of a like.
        com.sydefen.babyinpalm.common.dao.GetCommonDataDao.addGoods("no1"); // liked on this phone
        ActivityDataList list = Feeds.open(0, 10);
        final DetailActivity detail = detail(list, 0, new Intent[1]);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.user2).getVisibility());
        detail.findViewById(R.id.praise_img_detail).performClick();
        // The count drops from 2 to 1.
        Backend.waitFor(() -> "1".equals(text(detail, R.id.praise_number_detail)));
        assertEquals(View.GONE, detail.findViewById(R.id.user2).getVisibility());
        CommonBaseData item = (CommonBaseData) shadowOf(detail).getResultIntent().getSerializableExtra("item");
        // The item's goods now names only the remaining liker.
        assertEquals("赵乐乐爸爸", item.getGoods().getUserName());
        // Puts u2 back at the front of the likers for the other tests.
        Feeds.post(server.store.notices, "no1").likes.add(0, "u2");
    }

    @Test
    public void likeAndCommentDeleteThatFailAreReported() throws Exception {
        Feeds.login("13800000001");
        // Gives the post one comment by the logged-in user, so it can be deleted below.
        Feeds.post(server.store.dynamics, "d1").notes.add(note("n8", "u1", "好棒"));
        ActivityDataList list = Feeds.open(3, -1);
        // Any number of rows is accepted for this type, so the row holding d1 is looked up instead
        // of assumed.
        final DetailActivity detail = detail(list, list.mList.get(0).getId().equals("d1") ? 0 : 1, new Intent[1]);
        server.on("/app/dynamic/addGood", r -> "系统维护中"); // a body that is no JSON object
        detail.findViewById(R.id.praise_img_detail).performClick();
        Backend.waitFor(() -> "点赞失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // The like button is enabled again after the failure, so the user can retry.
        assertTrue(detail.findViewById(R.id.praise_img_detail).isEnabled());
        server.on("/app/dynamic/deleteNote", r -> Double.NaN); // the stand-in fails with HTTP 500
        Feeds.row(detail.findViewById(R.id.comment_list), 0).findViewById(R.id.detail_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "删除中,请稍等再试".equals(ShadowToast.getTextOfLatestToast()));
        // The failed delete leaves the comment on screen.
        assertEquals(1, comments(detail).getCount());
        // Clears the added note for the other tests.
        Feeds.post(server.store.dynamics, "d1").notes.clear();
    }
}
