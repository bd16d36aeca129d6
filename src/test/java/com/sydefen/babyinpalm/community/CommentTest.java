/*
 * Drives the comment screen under Robolectric against a back end that is started once for the
 * class, with the Community helper logging users in and showing the main screen. Each test taps
 * the comment button on row 1 of the interest-circle feed, builds CommentActivity from the
 * recorded intent and reads its list. In that list, row 0 is the post's header and the rows after
 * it are the comments, newest first. The server's store is checked for the comments and reports
 * the screen sends, and screens are closed after each test.
 */
package com.sydefen.babyinpalm.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.community.activity.CommentActivity;
import com.sydefen.babyinpalm.main.fragment.community.fragment.InterestCircle;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 5: the comments of a post (CommentActivity, CommentAdapter, CommentDao), opened from the interest-circle feed. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * Shared by all tests of the class; started before the first test and stopped after the last.
     */
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        Community.close();
    }

    /** The feed of the community tab shown last, its first page come. */
    private static ListView feed() throws Exception {
        ListView feed = Community.listView(InterestCircle.getInstance().getView());
        Backend.waitFor(() -> feed.getAdapter().getCount() == 11); // 10 posts and the footer
        return feed;
    }

    private static ListView comments(Activity screen) {
        return Community.listView(screen.findViewById(R.id.comment_layout));
    }

    private static int count(ListView comments) {
        // The list's adapter wraps the comments with extra rows, so the wrapped adapter's count is
        // the number of comments alone.
        return ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Store.Post post(String id) {
        return Store.first(server.store.messages, p -> p.id.equals(id));
    }

    /** Taps the comment's menu and its first item, which must read as given. */
    private static void menu(View comment, String item) {
        // The menu is an AlertDialog list; its item 0 reads 删除 on one's own comment and 举报 on
        // another's, as the tests check, and tapping it carries out that action.
        comment.findViewById(R.id.menu_comment).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(item, items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
    }

    /**
     * Parent 13800000001 on cp1: one comment is listed under the header, a blank comment is
     * refused, a reply is sent and counted on the feed, and then it is deleted.
     */
    @Test
    public void commentsListedEmptyRefusedReplySentFeedRefreshedOwnDeleted() throws Exception {
        Community.login("13800000001");
        ActivityMain main = Community.main();
        ListView feed = feed();
        Community.row(feed, 1).findViewById(R.id.intcircle_com).performClick(); // cp1
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
        ListView comments = comments(screen);
        Backend.waitFor(() -> count(comments) == 1);
        assertEquals("王小明妈妈  ##亲子阅读##今天和宝宝读了《猜猜我有多爱你》", text(Community.row(comments, 0), R.id.comment_theme_content));
        assertEquals("李老师 这本书真好", text(Community.row(comments, 1), R.id.comment_content));

        EditText input = (EditText) screen.findViewById(R.id.comment_send_content);
        // Three spaces count as empty, and the screen refuses them with a toast.
        input.setText("   ");
        screen.findViewById(R.id.comment_send).performClick();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());

        // Reply fills the input with @ and the commenter's name; the text appended after it is
        // what gets sent.
        Community.row(comments, 1).findViewById(R.id.reply).performClick();
        assertEquals("@李老师 ", input.getText().toString());
        input.append("谢谢推荐");
        screen.findViewById(R.id.comment_send).performClick();
        Backend.waitFor(() -> count(comments) == 2);
        assertEquals(2, post("cp1").notes.size());
        View mine = Community.row(comments, 1); // newest first
        assertEquals("王小明妈妈 @李老师 谢谢推荐", text(mine, R.id.comment_content));
        // One's own comment has no reply button.
        assertEquals(View.GONE, mine.findViewById(R.id.reply).getVisibility());

        // The screen's result is RESULT_OK after a comment has been sent; handing it to the main
        // screen updates the feed row's count to two.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Backend.waitFor(() -> "2条评论".equals(text(Community.row(feed, 1), R.id.comment_number)));

        // Row 1 now holds the user's own comment, whose menu offers 删除.
        menu(mine, "删除");
        Backend.waitFor(() -> count(comments) == 1);
        assertEquals(1, post("cp1").notes.size());
        assertEquals("李老师 这本书真好", text(Community.row(comments, 1), R.id.comment_content));
    }

    /**
     * User 13800000006 (u6 in the report) reports u2's comment cpn1 with type 1; then a visitor's
     * tap on the comment button gives the vistor_tp2 toast and starts nothing.
     */
    @Test
    public void othersCommentReportedVisitorStoppedAtTheFeed() throws Exception {
        Community.login("13800000006");
        ActivityMain main = Community.main();
        Community.row(feed(), 1).findViewById(R.id.intcircle_com).performClick();
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, Backend.next(main)).setup().get();
        Backend.waitFor(() -> count(comments(screen)) == 1);
        menu(Community.row(comments(screen), 1), "举报");
        Backend.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest report is the last one in the store's list.
        Store.Report report = server.store.reports.get(server.store.reports.size() - 1);
        assertEquals("1 cpn1 u2 u6", report.type + " " + report.id + " " + report.creatorId + " " + report.by);

        Community.visitor();
        ActivityMain visitor = Community.main();
        Community.row(feed(), 1).findViewById(R.id.intcircle_com).performClick();
        assertEquals(visitor.getString(R.string.vistor_tp2), ShadowToast.getTextOfLatestToast());
        assertNull(Backend.next(visitor));
    }
}
