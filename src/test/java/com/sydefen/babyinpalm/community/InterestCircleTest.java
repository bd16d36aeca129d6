/*
 * Tests the interest-circle feed of the community tab against a shared local server whose store
 * the tests read and change directly. feed() opens a main screen with newly built tab pages and
 * waits until the first page of ten posts is shown and the pull-down spinner has stopped. Rows are
 * reached through Community.row after a layout pass, and row menus are opened from the row's
 * button and picked by position, checking each item's text first. Posts a test adds are removed
 * again, either directly or by deleting them through the app, so the first page keeps its ten
 * posts.
 */
package com.sydefen.babyinpalm.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.community.dao.ShareDao;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.sydefen.babyinpalm.main.fragment.community.fragment.InterestCircle;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Jobs 1-3: the interest-circle feed of the community tab (InterestCircle, IntCircleAdapter, IntCircleDao, ShareDao). */
@RunWith(RobolectricTestRunner.class)
public class InterestCircleTest {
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

    /** The feed page of the community tab in ActivityMain, once its first page has come. */
    private static InterestCircle feed() throws Exception {
        // Community.main first drops the tab pages kept in statics, so the static instance read
        // next is the one this new screen creates.
        ActivityMain main = Community.main();
        InterestCircle feed = InterestCircle.getInstance();
        // getView is checked first because posts() needs the view; the seeded first page holds ten
        // posts.
        Backend.waitFor(() -> feed.getView() != null && posts(feed).getCount() == 10 && !refreshing(feed));
        return feed;
    }

    private static ListView list(InterestCircle feed) {
        return Community.listView(feed.getView());
    }

    private static ListAdapter posts(InterestCircle feed) {
        // The footer turns the list's adapter into a HeaderViewListAdapter, so the cast holds.
        // Position i of the wrapped adapter is post i.
        return ((HeaderViewListAdapter) list(feed).getAdapter()).getWrappedAdapter();
    }

    private static String id(InterestCircle feed, int position) {
        return ((IntCircle) posts(feed).getItem(position)).getId();
    }

    private static boolean refreshing(InterestCircle feed) {
        return ((SwipeRefreshLayout) feed.getView().findViewById(R.id.rhy_refresh)).isRefreshing();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Store.Post post(String id) {
        // Returns null once the post is gone, as the delete test checks for cp13.
        return Store.first(server.store.messages, p -> p.id.equals(id));
    }

    /** A new post in the circle, newer than all others (yet before the app's clock), as another client would have sent it. */
    private static Store.Post fresh(String id, String userId, String topicId) {
        Store.Post p = new Store.Post();
        p.id = id;
        p.userId = userId;
        p.topicId = topicId;
        p.content = "今天做了香蕉松饼";
        // One past the newest time makes this post sort first. For example, if the newest post is
        // at 1000, this one gets 1001. getAsLong throws if the store holds no posts.
        p.time = server.store.messages.stream().mapToLong(x -> x.time).max().getAsLong() + 1;
        return p;
    }

    /** Opens the row's menu and returns it. */
    private static AlertDialog menu(InterestCircle feed, int position) {
        Community.row(list(feed), position).findViewById(R.id.intcircle_btn).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the menu's item at the position, which must read as given. */
    private static void pick(AlertDialog menu, int position, String item) {
        ListView items = menu.getListView();
        assertEquals(item, items.getAdapter().getItem(position).toString());
        // The position is passed as both the position and the id, with no view.
        items.performItemClick(null, position, position);
    }

    @Test
    public void pinnedPostFirstThenMoreUntilTheEndAndRefresh() throws Exception {
        Community.login("13800000001");
        InterestCircle feed = feed();
        // Row 0 is the pinned post, which the refresh step below identifies as cp4.
        View pinned = Community.row(list(feed), 0);
        assertEquals("刘老师", text(pinned, R.id.intcircle_author));
        assertEquals("##亲子阅读##推荐一本绘本：《好饿的毛毛虫》", text(pinned, R.id.intcircle_content));
        View cp1 = Community.row(list(feed), 1);
        assertEquals("1次点赞", text(cp1, R.id.praise_number));
        assertEquals("1条评论", text(cp1, R.id.comment_number));
        assertEquals(View.VISIBLE, cp1.findViewById(R.id.multi_image).getVisibility()); // two pictures
        assertEquals("加载更多", text(feed.getView(), R.id.load_more_text));

        feed.onLoadMore(); // as RhyLayout calls it when the footer is scrolled into view
        // The store holds eleven posts, so loading more adds just cp11 at index 10, and the footer
        // then reads "-- end --".
        Backend.waitFor(() -> posts(feed).getCount() == 11);
        assertEquals("cp11", id(feed, 10));
        assertEquals("-- end --", text(feed.getView(), R.id.load_more_text));

        // A new newest post, cp12, is added. After the refresh the list is back to ten posts, with
        // the pinned cp4 still first and cp12 right after it, and the footer reads "加载更多" again.
        Store.Post fresh = fresh("cp12", "u6", "t2");
        server.store.messages.add(fresh);
        ((RhyLayout) feed.getView().findViewById(R.id.circle_list)).onRefresh(); // as the pull-down calls it
        Backend.waitFor(() -> posts(feed).getCount() == 10 && "cp12".equals(id(feed, 1)));
        assertEquals("cp4", id(feed, 0));
        assertEquals("加载更多", text(feed.getView(), R.id.load_more_text));
        // Removed so that other tests see the seeded store; this line runs only if every assertion
        // above passes.
        server.store.messages.remove(fresh);
    }

    @Test
    public void likeAndUnlike() throws Exception {
        Community.login("13800000001");
        InterestCircle feed = feed();
        // cp1 starts with one like. The second tap undoes the first, so the store, the count and
        // the heart all return to how they began.
        View row = Community.row(list(feed), 1); // cp1, liked by 李老师
        ImageView heart = (ImageView) row.findViewById(R.id.intcircle_love_btn2);
        heart.performClick();
        // The first tap takes the count from 1 to 2, adds the logged-in user u1 to the store's
        // likes, and switches the heart image and the item's love status.
        Backend.waitFor(() -> "2次点赞".equals(text(row, R.id.praise_number)));
        assertTrue(post("cp1").likes.contains("u1"));
        assertEquals(R.mipmap.love_select, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(((IntCircle) posts(feed).getItem(1)).isLoveStatus());

        heart.performClick();
        Backend.waitFor(() -> "1次点赞".equals(text(row, R.id.praise_number)));
        assertFalse(post("cp1").likes.contains("u1"));
        assertEquals(R.mipmap.love_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void visitorReadsTheFirstPageOnlyAndMayNotLikeOrReport() throws Exception {
        Community.visitor();
        InterestCircle feed = feed();
        Community.row(list(feed), 1).findViewById(R.id.intcircle_love_btn2).performClick();
        // A visitor's like shows the visitor notice instead. pass(100) lets any queued work run on
        // the main thread, and the like count must still be 1 afterwards.
        assertEquals(feed.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
        Community.pass(100);
        assertEquals(1, post("cp1").likes.size());

        // Cleared so that the next check can only see a toast produced by the report.
        ShadowToast.reset();
        int reports = server.store.reports.size();
        pick(menu(feed, 0), 0, "举报");
        assertEquals(feed.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
        assertEquals(reports, server.store.reports.size());

        // A visitor gets no second page: the footer ends while the list keeps its ten posts.
        feed.onLoadMore();
        Backend.waitFor(() -> "-- end --".equals(text(feed.getView(), R.id.load_more_text)));
        assertEquals(10, posts(feed).getCount());
    }

    @Test
    public void ownPostDeletedAfterAnExpiredSessionOthersReportedAndShared() throws Exception {
        Community.login("13800000001");
        // cp13 is by u1 and newer than every other post, so it sits at row 1, right after the
        // pinned post.
        server.store.messages.add(fresh("cp13", "u1", "t3"));
        InterestCircle feed = feed();
        // Clearing the sessions expires the app's token before the delete. The delete must still
        // go through, and afterwards the server must hold a session for the app's current token.
        server.sessions.clear();
        pick(menu(feed, 1), 0, "删除");
        Backend.waitFor(() -> posts(feed).getCount() == 9);
        assertNull(post("cp13"));
        // With cp13 gone, nine posts remain and cp1 moves back to row 1.
        assertEquals("cp1", id(feed, 1));
        assertTrue(server.sessions.containsKey(BabyInPalmApplication.getToken())); // logged in again

        pick(menu(feed, 0), 0, "举报"); // cp4 is 刘老师's
        Backend.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        Store.Report report = server.store.reports.get(server.store.reports.size() - 1);
        // The report holds the type, the post, the post's creator and the reporter: type 0, cp4,
        // u5 and u1.
        assertEquals("0 cp4 u5 u1", report.type + " " + report.id + " " + report.creatorId + " " + report.by);

        pick(menu(feed, 0), 1, "分享");
        Backend.waitFor(() -> "QQ 分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The shared link carries the post id as its id parameter.
        assertEquals("http://www.kinder-portal.example/share/community?id=cp4", ShareDao.url);
    }
}
