/*
 * Drives the class page under Robolectric against a back end that is started once for the class.
 * The shared Pages helper logs in seeded users by phone and opens screens from the main screen's
 * entries. The first tab is the class feed (ClassRecordDataFragment), and the second is the
 * timetable (ClassRecordFragment), whose seven weekday tabs, Sunday first, scroll a RecyclerView
 * of one row per day. Screens that a page starts are built from the recorded intent, and their
 * results are handed back with receiveResult. Some tests clear the server's sessions to expire the
 * token, or hold the server's monitor so an answer comes after the page is gone; those pass as
 * long as nothing throws.
 */
package com.sydefen.babyinpalm.classrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.class_record.activity.ClassRecordMainActivity;
import com.sydefen.babyinpalm.class_record.dao.ClassRecordDao;
import com.sydefen.babyinpalm.class_record.fragment.ClassRecordDataFragment;
import com.sydefen.babyinpalm.class_record.fragment.ClassRecordFragment;
import com.sydefen.babyinpalm.class_record.ideaView.CriculeTabLayout2;
import com.sydefen.babyinpalm.common.actitity.ActivityAddData;
import com.sydefen.babyinpalm.common.actitity.DetailActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.BuloPageFragment;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 1: the class page (ClassRecordMainActivity): the class feed and the week timetable of one's classes. */
@RunWith(RobolectricTestRunner.class)
public class ClassPageTest {
    /**
     * Shared by all tests of the class; started before the first test and stopped after the last.
     */
    private static SchoolServer server;
    private Pages pages;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        pages = new Pages();
    }

    @After
    public void leave() {
        pages.closeAll();
    }

    /**
     * Throws ClassCastException if the id names another kind of view, and NullPointerException if
     * no view under root has it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The timetable page, once its answer has come. */
    private static View timetable(ClassRecordMainActivity page) throws Exception {
        ((TabLayout) page.findViewById(R.id.class_record_tablayout)).getTabAt(1).select();
        View view = Pages.fragment(page, ClassRecordFragment.class).getView();
        // Selecting the tab is not enough by itself; a visible has_value is the sign that the
        // courses have been shown.
        Backend.waitFor(() -> view.findViewById(R.id.has_value).getVisibility() == View.VISIBLE);
        return view;
    }

    /** Taps the weekday's tab, which scrolls the list to that day, and gives the day's row. */
    private static View day(View timetable, int day) {
        ((CriculeTabLayout2) timetable.findViewById(R.id.cr_tablayout)).getTabAt(day).select();
        // Idling runs the work the tab selection leaves on the main looper, such as the scroll, so
        // the list's position can be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) timetable.findViewById(R.id.cr_recyclerview);
        // The list must have scrolled so the day's row is at the top: tab 1 (Monday) puts row 1
        // first, and findViewHolderForAdapterPosition then gives that row.
        assertEquals(day, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        return list.findViewHolderForAdapterPosition(day).itemView;
    }

    /**
     * Teacher 13800000002 sees every class notice, the oldest last, and a post sent to both of the
     * teacher's classes comes first in the feed.
     */
    @Test
    public void teacherReadsTheClassFeedAndPostsToIt() throws Exception {
        Pages.login("13800000002");
        ClassRecordMainActivity page = pages.open(R.id.main_entry_class_record, ClassRecordMainActivity.class);
        int shown = server.store.classNotices.size(); // all are of the teacher's two classes
        ClassRecordDataFragment feed = Pages.feed(page, shown);
        // The feed is newest first, so the seeded notice at shown - 1 is the oldest.
        assertEquals("中二班本周要交手工作业。", feed.mList.get(shown - 1).getContent());
        assertEquals("动态", ((TabLayout) page.findViewById(R.id.class_record_tablayout)).getTabAt(0).getText());

        page.findViewById(R.id.class_record_add).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(page).getNextStartedActivityForResult();
        // Request code 7 with type 2 marks the class feed's add screen; the recipes feed asks with
        // type 1.
        assertEquals(7, toAdd.requestCode);
        assertEquals(2, toAdd.intent.getIntExtra("type", -1));
        ActivityAddData add = pages.start(ActivityAddData.class, toAdd.intent);
        // The choice line names both of the teacher's classes once they have loaded; the text is
        // typed and sent only after that.
        Backend.waitFor(() -> "发送到：大一班、中二班".equals(((TextView) add.findViewById(R.id.add_choice)).getText().toString()));
        ((TextView) add.findViewById(R.id.count_edit)).setText("明天带水彩笔");
        add.findViewById(R.id.edit_2_u).performClick();
        Backend.waitFor(add::isFinishing);
        // Robolectric does not pass one activity's result to another on its own, so the add
        // screen's result code and intent are handed to the page here.
        shadowOf(page).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Backend.waitFor(() -> feed.mList.size() == shown + 1);
        assertEquals("明天带水彩笔", feed.mList.get(0).getContent());
    }

    /**
     * Parent 13800000001 has no add button; praising the oldest notice in its detail screen marks
     * it liked on the server, in the feed row and in the saved copy.
     */
    @Test
    public void parentHasNoAddButtonAndTheDetailUpdatesTheRow() throws Exception {
        Pages.login("13800000001"); // a parent of 大一班
        ClassRecordMainActivity page = pages.open(R.id.main_entry_class_record, ClassRecordMainActivity.class);
        ClassRecordDataFragment feed = Pages.feed(page, -1);
        assertEquals(View.GONE, page.findViewById(R.id.class_record_add).getVisibility());
        int at = feed.mList.size() - 1; // the seeded notice of 大一班, oldest
        assertEquals("c1n1", feed.mList.get(at).getId());

        ListView rows = (ListView) feed.getView().findViewById(R.id.rhy_listview);
        // The row at the oldest index is built straight from the adapter, and tapping its
        // base_item opens the detail screen.
        View row = rows.getAdapter().getView(at, null, rows);
        row.findViewById(R.id.base_item).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2, toDetail.intent.getBundleExtra("mybundle").getInt("type"));
        DetailActivity detail = pages.start(DetailActivity.class, toDetail.intent);
        detail.findViewById(R.id.praise_img_detail).performClick();
        Store.Post post = Store.first(server.store.classNotices, p -> p.id.equals("c1n1"));
        // The server must hold u1's like and the detail must have set its result before that
        // result is handed back to the page.
        Backend.waitFor(() -> post.likes.contains("u1") && shadowOf(detail).getResultIntent() != null);
        shadowOf(page).receiveResult(toDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feed.mList.get(at).isPraise_status());
        // getOldData(2) reads the saved copy of the class feed; its row at the same index must be
        // praised too.
        CommonBaseData cached = com.sydefen.babyinpalm.common.util.GetCommonDataUtil.getOldData(2).get(at);
        assertTrue(cached.isPraise_status());
    }

    /**
     * Teacher 13800000002 sees 大一班's timetable first with today's tab selected, checks each
     * weekday's courses, then sees 中二班's after switching class in the popup.
     */
    @Test
    public void timetableShowsEachWeekdayAndSwitchesClass() throws Exception {
        Pages.login("13800000002");
        ClassRecordMainActivity page = pages.open(R.id.main_entry_class_record, ClassRecordMainActivity.class);
        View timetable = timetable(page);
        assertEquals("大一班", text(timetable, R.id.class_name));
        assertEquals("2024-2025学年 第二学期", text(timetable, R.id.cr_year));
        CriculeTabLayout2 tabs = (CriculeTabLayout2) timetable.findViewById(R.id.cr_tablayout);
        // DAY_OF_WEEK - 1 gives the tab index with Sunday at 0; today's tab reads 今 in place of
        // its weekday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(7, tabs.getTabCount());
        assertEquals("今", text(tabs.getTabAt(today).getCustomView(), R.id.cut_tv));
        assertTrue(tabs.getTabAt(today).isSelected());
        // Tab 1 is Monday, and it reads 一 unless Monday is today.
        assertEquals(today == 1 ? "今" : "一", text(tabs.getTabAt(1).getCustomView(), R.id.cut_tv));

        View monday = day(timetable, 1);
        assertEquals("上午：语言：春天来了", text(monday, R.id.class_record_dayup));
        assertEquals("下午：美术：画小花", text(monday, R.id.class_record_daydown));
        assertEquals("暂无课程安排", text(day(timetable, 0), R.id.class_record_dayup)); // Sunday has no course

        // The class button opens a popup list of the teacher's two classes; picking position 1
        // switches to 中二班, whose Tuesday (tab 2) morning course is then checked.
        timetable.findViewById(R.id.class_btn).performClick();
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popu_list);
        assertEquals(2, classes.getAdapter().getCount());
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        assertEquals("中二班", text(timetable, R.id.class_name));
        assertEquals("上午：数学：比大小", text(day(timetable, 2), R.id.class_record_dayup));
    }

    @Test
    public void classesWithoutTimetableSayNoCourses() throws Exception {
        Pages.login("13800000005"); // a teacher of 小一班, which has no timetable
        ClassRecordMainActivity page = pages.open(R.id.main_entry_class_record, ClassRecordMainActivity.class);
        ((ViewPager) page.findViewById(R.id.class_record_viewpager)).setCurrentItem(1);
        // The pager is moved to page 1 directly rather than through the tab; the empty view's text
        // is the sign that the empty answer has come.
        View timetable = Pages.fragment(page, ClassRecordFragment.class).getView();
        Backend.waitFor(() -> "暂无课程安排".equals(text(timetable, R.id.empty_view)));
        assertEquals(View.GONE, timetable.findViewById(R.id.has_value).getVisibility());
    }

    /**
     * With the sessions cleared, the stored token is no longer known to the server; getClassRecord
     * must report -1 and leave the course list empty instead of keeping an empty timetable as the
     * answer.
     */
    @Test
    public void anExpiredSessionIsNotTakenForATimetableWithoutCourses() throws Exception {
        Pages.login("13800000002");
        server.sessions.clear();
        assertEquals(-1, ClassRecordDao.getClassRecord());
        assertEquals(0, ClassRecordDao.courses.size()); // asked again next time
    }

    /**
     * Passes as long as a courses answer that reaches a destroyed page throws nothing.
     */
    @Test
    public void timetableLeftBeforeItsAnswerComes() throws Exception {
        Pages.login("13800000002");
        synchronized (server) { // the back end answers once the page is gone
            pages.open(R.id.main_entry_class_record, ClassRecordMainActivity.class);
            pages.closeAll();
        }
        // Once both courses are stored, 200 ms and a main-looper idle let any callback the answer
        // left behind run against the closed page.
        Backend.waitFor(() -> ClassRecordDao.courses != null && ClassRecordDao.courses.size() == 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Teacher 13800000002 adds c1n9 and expires the session before opening the page; the feed
     * still loads, and afterwards the token is again a live session on the server.
     */
    @Test
    public void expiredTokenLogsInAgainForTheFeedAndItsDelete() throws Exception {
        Pages.login("13800000002");
        server.store.classNotices.add(post("c1n9", "不要的通知"));
        server.sessions.clear();
        ClassRecordMainActivity page = pages.open(R.id.main_entry_class_record, ClassRecordMainActivity.class);
        // Counted after c1n9 is added, so shown includes it.
        int shown = server.store.classNotices.size();
        ClassRecordDataFragment feed = Pages.feed(page, shown);
        assertTrue(server.sessions.containsKey(BabyInPalmApplication.getToken()));

        server.sessions.clear(); // expired again: the delete logs in, deletes and takes the row away
        ListView rows = (ListView) feed.getView().findViewById(R.id.rhy_listview);
        // Row 0 is c1n9, because post() stamps it with the current time, which makes it the
        // newest.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok).performClick();
        // the row and the saved copy go on the task's own thread, one after the other
        Backend.waitFor(() -> feed.mList.size() == shown - 1
                && com.sydefen.babyinpalm.common.util.GetCommonDataUtil.getOldData(2).size() == shown - 1);
        // The back end no longer holds c1n9.
        assertNull(Store.first(server.store.classNotices, p -> p.id.equals("c1n9")));
    }

    /**
     * A visitor, with no user and an empty token, gets the vistor_tp1 toast from each of three
     * entries and no screen is started.
     */
    @Test
    public void visitorIsToldToLogIn() throws Exception {
        LoginDao.clearUser();
        BabyInPalmApplication.setToken("");
        ActivityMain main = pages.start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        // The class page, the live view and attendance all need a logged-in user.
        for (int entry : new int[] {R.id.main_entry_class_record, R.id.main_entry_directseeding, R.id.main_entry_record}) {
            // Reset before each tap, so the toast checked is the one this entry shows.
            ShadowToast.reset();
            main.findViewById(entry).performClick();
            assertEquals(main.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
            // No intent is left for Backend.next to give, so nothing was started.
            assertNull(Backend.next(main));
        }
    }

    /** The older message board page (BuloPageFragment), which no screen hosts, on a plain screen of its own. */
    private static ActivityController<FragmentActivity> boardPage() {
        // The static instance is cleared by reflection before each hosting, so the fragment added
        // is not one left from an earlier host.
        ReflectionHelpers.setStaticField(BuloPageFragment.class, "instance", null);
        // setup takes the bare host through create, start and resume; commitNow attaches the
        // fragment before returning.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BuloPageFragment.getInstance()).commitNow();
        return host;
    }

    /** Lets the time pass and the answers of the requests still out come back. */
    private static void later() throws Exception {
        // Thirty rounds of 50 ms of real sleep and 100 ms of main-looper time give 1.5 s of wall
        // time for the back end's threads and 3 s on the looper's clock.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Passes as long as nothing throws when a board closes with its first refresh or a delete
     * still pending.
     */
    @Test
    public void theOlderBoardPageClosedWithARefreshOrADeleteOutLetsThemGo() throws Exception {
        Pages.login("13800000001");
        boardPage().pause().stop().destroy(); // its first refresh is asked for a second after it opens
        later();

        ActivityController<FragmentActivity> host = boardPage();
        BuloPageFragment board = BuloPageFragment.getInstance();
        later(); // its first refresh
        // After its refresh the board lists two messages for parent 13800000001.
        assertEquals(2, board.mList.size());
        ListView rows = (ListView) board.getView().findViewById(R.id.bulo_list);
        // Measuring and laying out the list at 480 by 4000 makes it create its rows as children,
        // so their delete buttons can be found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View delete = rows.getChildAt(i).findViewById(R.id.delete);
            if (delete != null && delete.getVisibility() == View.VISIBLE) {
                delete.performClick(); // the user's own message
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok).performClick();
        host.pause().stop().destroy(); // the delete still out
        later();
    }

    /**
     * A class notice of school s1 by u2 for class c1, stamped with the current time so that it is
     * the newest in the feed.
     */
    private static Store.Post post(String id, String content) {
        Store.Post p = new Store.Post();
        p.id = id;
        p.schoolId = "s1";
        p.userId = "u2";
        p.content = content;
        p.time = System.currentTimeMillis();
        p.classIds.add("c1");
        return p;
    }
}
