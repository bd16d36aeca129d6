/*
 * Tests the "我的圈" page of the community tab: the followed-people header, the circles grouped under
 * drawn titles, joining, leaving, reloading after an expired session, and switching users.
 * myCircles selects the page's tab and returns its view. shown waits until the list replaces the
 * loading text. names reads each circle row after the header, and bands draws the list on a canvas
 * to collect the group titles. Where a join's or leave's answer must arrive while the screen is
 * not yet updated, answered polls the store without idling the main thread, so the tests can act
 * on rows that are about to move.
 */
package com.sydefen.babyinpalm.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.dao.LogoutDao;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.community.dao.CircleDao;
import com.sydefen.babyinpalm.main.fragment.community.fragment.MyCircle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 8: my circles, the second page of the community tab (MyCircle, CircleAdapter, HeaderAdapter, CircleDao, StickyCircleDecoration). */
@RunWith(RobolectricTestRunner.class)
public class MyCircleTest {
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

    /** The community tab's "我的圈" page, tapped. */
    private static View myCircles(ActivityMain main) {
        // Tab 1 is "我的圈". The pass lets the main thread build the page before its static instance
        // is read.
        Community.tabs(main).getTabAt(1).select();
        Community.pass(100);
        return MyCircle.getInstance().getView();
    }

    private static RecyclerView circles(View page) {
        return (RecyclerView) page.findViewById(R.id.mcircle_rv);
    }

    /** True once the circles have come and are shown in place of the loading text. */
    private static boolean shown(View page) {
        // Both conditions must hold: the list is visible and its adapter has been set.
        return circles(page).getVisibility() == View.VISIBLE && circles(page).getAdapter() != null;
    }

    /** The row at the position, laid out. */
    private static View row(View page, int position) {
        Community.layout(page);
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row, which
        // would throw here. The tall layout from Community.layout leaves room for the rows these
        // tests use.
        return circles(page).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows' names from the first circle on, each with "+" when it offers to join. */
    private static String names(View page) {
        StringBuilder names = new StringBuilder();
        // Position 0 is the header row holding the followed people, so circles start at 1. For
        // example, two joined circles and one that is not joined read "亲子阅读 宝宝辅食 户外活动+", and trim
        // drops the last space.
        for (int i = 1; i < circles(page).getAdapter().getItemCount(); i++) {
            View row = row(page, i);
            names.append(text(row, R.id.circle_title)).append(row.findViewById(R.id.joinin).getVisibility() == View.VISIBLE ? "+ " : " ");
        }
        return names.toString().trim();
    }

    /** The group titles that the list draws over its rows. */
    private static List<String> bands(View page) {
        Community.layout(page);
        // Robolectric's canvas records each drawText call, so the titles drawn over the rows can
        // be read back in order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 2000, Bitmap.Config.ARGB_8888));
        circles(page).draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static Store.Circle circle(String id) {
        return Store.first(server.store.circles, c -> c.id.equals(id));
    }

    @Test
    public void joinedAndOtherCirclesFollowedPeopleThenJoinAndLeave() throws Exception {
        Community.login("13800000001");
        View page = myCircles(Community.main());
        Backend.waitFor(() -> shown(page));
        // The first count follows the number of circles joined: 2 here, 3 after the join below,
        // and 2 again after the leave.
        Backend.waitFor(() -> text(page, R.id.mcircle_ctopic).equals("话题2 · 互动话题3"));
        assertEquals("王小明妈妈", text(page, R.id.mcircle_name));
        assertEquals("亲子阅读 宝宝辅食 户外活动+", names(page));
        RecyclerView followed = (RecyclerView) row(page, 0).findViewById(R.id.header_rv);
        assertEquals(1, followed.getAdapter().getItemCount());
        assertEquals("李老师", text(followed.getChildAt(0), R.id.header_name));
        assertTrue(bands(page).containsAll(Arrays.asList("关注的人", "我加入的兴趣圈", "更多兴趣圈")));

        // Row 3 is 户外活动. Once joined, it moves to the front of the joined circles and loses its
        // "+".
        row(page, 3).findViewById(R.id.joinin).performClick();
        Backend.waitFor(() -> names(page).equals("户外活动 亲子阅读 宝宝辅食"));
        assertTrue(circle("t3").members.contains("u1"));
        assertEquals("话题3 · 互动话题3", text(page, R.id.mcircle_ctopic));

        // Leaving 亲子阅读 moves it to the end, back among the circles offered to join.
        row(page, 2).findViewById(R.id.circle_item).performLongClick(); // 亲子阅读
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消订阅亲子阅读吗?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> names(page).equals("户外活动 宝宝辅食 亲子阅读+"));
        assertFalse(circle("t1").members.contains("u1"));
        assertEquals("话题2 · 互动话题3", text(page, R.id.mcircle_ctopic));
    }

    @Test
    public void expiredSessionOffersReloadWhichLoadsAfterLoggingInAgain() throws Exception {
        Community.login("13800000006");
        // The sessions are cleared before the page loads, so the load fails: the retry text and a
        // toast appear, and the list stays hidden.
        server.sessions.clear();
        View page = myCircles(Community.main());
        TextView retry = (TextView) page.findViewById(R.id.mcircle_empty_text);
        Backend.waitFor(() -> "网络不好,点击重新加载".equals(retry.getText().toString()));
        assertEquals("获取订阅用户失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, circles(page).getVisibility());

        // Logging in again first gives the reload a live session. Calling the span's onClick does
        // what a tap on "重新加载" would do.
        Community.login("13800000006");
        Spanned link = (Spanned) retry.getText();
        ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
        assertEquals("重新加载", link.subSequence(link.getSpanStart(spans[0]), link.getSpanEnd(spans[0])).toString());
        spans[0].onClick(retry);
        Backend.waitFor(() -> shown(page));
        assertEquals(View.GONE, page.findViewById(R.id.mycircle_empty).getVisibility());
        assertEquals("宝宝辅食 亲子阅读+ 户外活动+", names(page));
    }

    @Test
    public void anotherUserAfterALogoutSeesTheirOwnCircles() throws Exception {
        Community.login("13800000001");
        // fresh and open are called separately instead of main, because the controller is needed
        // below to close this screen.
        Community.fresh();
        ActivityController<ActivityMain> again = Community.open();
        View page = myCircles(again.get());
        Backend.waitFor(() -> shown(page) && text(page, R.id.mcircle_ctopic).startsWith("话题"));
        assertEquals("王小明妈妈", text(page, R.id.mcircle_name));

        // The second open does not call fresh, so the page instances and the circles kept in
        // statics stay as the first screen left them. The new user's name and circles must still
        // appear.
        assertEquals(0, LogoutDao.logout()); // as the settings screen does, which then closes the main screen
        again.pause().stop().destroy();
        Community.login("13800000006");
        View other = myCircles(Community.open().get());
        Backend.waitFor(() -> text(other, R.id.mcircle_ctopic).equals("话题1 · 互动话题2"));
        assertEquals("赵乐乐爸爸", text(other, R.id.mcircle_name));
        Backend.waitFor(() -> shown(other) && names(other).equals("宝宝辅食 亲子阅读+ 户外活动+"));
    }

    @Test
    public void visitorHasOnlyTheInterestTab() throws Exception {
        Community.visitor();
        ActivityMain main = Community.main();
        // A visitor gets a single community tab, "兴趣圈", and a single page in the pager.
        assertEquals(1, Community.tabs(main).getTabCount());
        assertEquals("兴趣圈", Community.tabs(main).getTabAt(0).getText().toString());
        assertEquals(1, Community.pager(main).getAdapter().getCount());
    }

    @Test
    public void aLogoutWhileTheMainScreenStaysLeavesOnlyTheInterestTab() throws Exception {
        Community.login("13800000001");
        ActivityMain main = Community.main();
        assertEquals(2, Community.tabs(main).getTabCount());
        // The token is cleared while the screen stays open. Switching away to main tab 1 and back
        // to tab 2 must then leave the community tab with one tab and one page view.
        GetCommonDataUtil.clearData(true); // the token goes, as on a logout
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        tabs.getTabAt(1).select();
        Community.pass(100);
        tabs.getTabAt(2).select();
        Community.pass(100);
        Community.layout(main.findViewById(R.id.main_content));
        assertEquals(1, Community.tabs(main).getTabCount());
        assertEquals(1, Community.pager(main).getChildCount());
    }

    /** Waits, the main thread standing still, until the store shows the change and its answer has come back. */
    private static void answered(Callable<Boolean> stored) throws Exception {
        // Polls at most 200 times, 50 ms apart, so about ten seconds, without idling the main
        // looper, so the screen cannot show the answer yet. The final sleep gives the answer time
        // to come back, and the assertion fails if the store never changed.
        for (int i = 0; i < 200 && !stored.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(stored.call());
        Thread.sleep(300);
    }

    @Test
    public void joinsAndALeaveFinishingAfterTheListMovedMoveTheCirclesTapped() throws Exception {
        // User u4 has joined no circle. The rows are tapped while the screen still shows the old
        // order, so row 2 is still 宝宝辅食 when the second join is tapped, and the two joins end with
        // the newest first.
        Community.login("13800000004");
        View page = myCircles(Community.main());
        Backend.waitFor(() -> shown(page) && text(page, R.id.mcircle_ctopic).startsWith("话题"));
        assertEquals("亲子阅读+ 宝宝辅食+ 户外活动+", names(page));
        row(page, 3).findViewById(R.id.joinin).performClick(); // 户外活动
        answered(() -> circle("t3").members.contains("u4"));
        row(page, 2).findViewById(R.id.joinin).performClick(); // 宝宝辅食, tapped before the first join's answer is shown
        answered(() -> circle("t2").members.contains("u4"));
        Backend.waitFor(() -> names(page).equals("宝宝辅食 户外活动 亲子阅读+"));

        // u5 has joined only 户外活动. The long press on row 1 opens the confirmation for 户外活动 before
        // the join of 宝宝辅食 reorders the list, and the list then moves while the dialog is still
        // open.
        Community.login("13800000005");
        View other = myCircles(Community.main());
        Backend.waitFor(() -> shown(other) && text(other, R.id.mcircle_ctopic).startsWith("话题"));
        assertEquals("户外活动 亲子阅读+ 宝宝辅食+", names(other));
        row(other, 3).findViewById(R.id.joinin).performClick(); // 宝宝辅食
        row(other, 1).findViewById(R.id.circle_item).performLongClick(); // 户外活动
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消订阅户外活动吗?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        Backend.waitFor(() -> names(other).equals("宝宝辅食 户外活动 亲子阅读+")); // the join ends, the dialog still open
        // Confirming after the move must still leave 户外活动, not the circle now shown at row 1: t3
        // loses u5 while t2 keeps u5.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> names(other).equals("宝宝辅食 亲子阅读+ 户外活动+"));
        assertFalse(circle("t3").members.contains("u5"));
        assertTrue(circle("t2").members.contains("u5"));
    }
}
