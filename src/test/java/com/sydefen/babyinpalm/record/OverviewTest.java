/*
 * Exercises the attendance overview, reached from the main screen through RecordSelectActivity
 * into ActivityShowRecordAnalyse, for a teacher, a principal, and a parent of a school with no
 * sign times. open walks that chain with Backend.next at each hop and builds the overview only
 * when the chosen button started something. Tests log in first, wait for the counts that the
 * server reply fills in, then idle the main looper so list rows are laid out before they are
 * checked. One test empties the server's department list under synchronized(server) and restores
 * it in finally, because every test in the class shares that server.
 */
package com.sydefen.babyinpalm.record;

import static com.sydefen.babyinpalm.record.Attendance.login;
import static com.sydefen.babyinpalm.record.Attendance.pass;
import static com.sydefen.babyinpalm.record.Attendance.shows;
import static com.sydefen.babyinpalm.record.Attendance.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.record.activity.RecordSelectActivity;
import com.sydefen.babyinpalm.record.activity.ActivityShowDetailRecordAnalyse;
import com.sydefen.babyinpalm.record.activity.ActivityShowRecordAnalyse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 1: today's attendance per class (teachers, the principal) or per department (the principal only). */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** From the main screen's entry through the choice screen; null when the choice opens nothing. */
    private static ActivityShowRecordAnalyse open(int button) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.main_entry_record).performClick();
        Intent select = Backend.next(main);
        // Fails early if the record entry opens anything other than the choice screen.
        assertEquals(RecordSelectActivity.class.getName(), select.getComponent().getClassName());
        RecordSelectActivity activity = Robolectric.buildActivity(RecordSelectActivity.class, select).setup().get();
        activity.findViewById(button).performClick();
        Intent intent = Backend.next(activity);
        return intent == null ? null : Robolectric.buildActivity(ActivityShowRecordAnalyse.class, intent).setup().get();
    }

    @Test
    public void theHeaderBackArrowOpensTheMainScreenOnce() throws Exception {
        login("13800000002", "阳光幼儿园", "老师");
        RecordSelectActivity activity = Robolectric.buildActivity(RecordSelectActivity.class).setup().get();
        activity.findViewById(R.id.school_record_top).findViewById(R.id.back_u).performClick();
        Backend.openedOnlyAndFinished(activity, ActivityMain.class);
    }

    @Test
    public void teacherSeesEachClassAndOpensOne() throws Exception {
        login("13800000002", "阳光幼儿园", "老师");
        // A teacher's department button must open nothing.
        assertNull(open(R.id.tea_record));
        ActivityShowRecordAnalyse activity = open(R.id.baby_record);
        // 2 in plus 1 out make the total of 3 asserted below once this count has appeared.
        Backend.waitFor(() -> "出勤：2".equals(text(activity.getWindow().getDecorView(), R.id.inDetail)));
        View root = activity.getWindow().getDecorView();
        assertEquals("缺勤：1", text(root, R.id.outDetail));
        assertEquals("总数：3", text(root, R.id.totalDetail));
        pass(100);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // After pass(100) there are three class rows, and the class with nobody in sorts last,
        // showing 0.00%.
        assertEquals(3, list.getChildCount());
        // Classes with someone in come first; the empty one last.
        View last = list.getChildAt(2);
        assertEquals("小一班", text(last, R.id.grade));
        assertEquals("0.00%", text(last, R.id.percent));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by their shown text, not by position, because only the empty class
            // has a fixed place.
            if (shows(list.getChildAt(i), "大一班")) {
                list.getChildAt(i).performClick();
            }
        }
        Intent detail = Backend.next(activity);
        assertEquals(ActivityShowDetailRecordAnalyse.class.getName(), detail.getComponent().getClassName());
        assertEquals("c1", detail.getStringExtra("organization_id"));
        assertEquals("大一班", detail.getStringExtra("classname"));
        // type 0 marks a class row; SignTest opens a department with 1.
        assertEquals(0, detail.getIntExtra("type", -1));
    }

    @Test
    public void theRingsArcsLieOnTheWholeRingsCircle() throws Exception {
        login("13800000002", "阳光幼儿园", "老师");
        ActivityShowRecordAnalyse activity = open(R.id.baby_record);
        Backend.waitFor(() -> "出勤：2".equals(text(activity.getWindow().getDecorView(), R.id.inDetail)));
        // 2 of 3 in: a green and a gray arc, each in the whole ring's box (centre w/2, radius 5w/12)
        View ring = activity.findViewById(R.id.circle_analyse);
        List<RectF> ovals = new ArrayList<>();
        // This Canvas subclass records the oval of each drawArc call instead of drawing, so the
        // arcs' boxes can be compared afterwards.
        ring.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                ovals.add(new RectF(oval));
            }
        });
        int w = ring.getMeasuredWidth();
        // Integer division; for example, w = 120 gives a box from 10 to 110 on both axes, which is
        // centre 60 and radius 50 = 5·120/12.
        RectF box = new RectF(w / 12, w / 12, w * 11 / 12, w * 11 / 12);
        // Exactly two arcs with the same box are expected, so an extra arc or a shrunken one
        // breaks the list equality.
        assertEquals(Arrays.asList(box, box), ovals);
    }

    @Test
    public void headerBackOpensTheChoiceOnce() throws Exception {
        login("13800000002", "阳光幼儿园", "老师");
        ActivityShowRecordAnalyse activity = open(R.id.baby_record);
        activity.findViewById(R.id.back_u).performClick();
        Backend.openedOnlyAndFinished(activity, RecordSelectActivity.class);
    }

    @Test
    public void aSchoolWithoutDepartmentsKeepsNoRows() throws Exception {
        login("13800000003", "阳光幼儿园", "园长");
        ActivityShowRecordAnalyse activity = open(R.id.tea_record);
        View root = activity.getWindow().getDecorView();
        Backend.waitFor(() -> "总数：4".equals(text(root, R.id.totalDetail)));
        List<Store.Depart> departs;
        // The departments are copied, then cleared, under the server's lock; the finally block
        // adds them back under the same lock so later tests still see them.
        synchronized (server) {
            departs = new ArrayList<>(server.store.departs);
            server.store.departs.clear();
        }
        try {
            // Reloads the data; with no departments left the total must fall to 0.
            activity.findViewById(R.id.edit_2_u).performClick();
            Backend.waitFor(() -> "总数：0".equals(text(root, R.id.totalDetail)));
            pass(100);
            // Neither department name may still be shown, so rows from the earlier reply must not
            // survive an empty one.
            assertFalse(shows(root, "教学部") || shows(root, "行政部"));
        } finally {
            synchronized (server) {
                server.store.departs.addAll(departs);
            }
        }
    }

    @Test
    public void principalSeesTheDepartments() throws Exception {
        login("13800000003", "阳光幼儿园", "园长");
        ActivityShowRecordAnalyse activity = open(R.id.tea_record);
        View root = activity.getWindow().getDecorView();
        Backend.waitFor(() -> "总数：4".equals(text(root, R.id.totalDetail)));
        assertEquals("出勤：2", text(root, R.id.inDetail));
        assertEquals(activity.getString(R.string.tea_record), text(root, R.id.title_u));
        // The principal's department view shows the department title and column header, not the
        // class ones.
        assertEquals("部门", text(root, R.id.row_name));
        pass(100);
        assertEquals(true, shows(root, "教学部") && shows(root, "行政部"));
    }

    @Test
    public void expiredSessionLogsInAgainSilently() throws Exception {
        login("13800000002", "阳光幼儿园", "老师");
        // Dropping every server session makes the app's stored token stale. The overview must
        // still load, and exactly one new session shows a single silent re-login.
        server.sessions.clear();
        ActivityShowRecordAnalyse activity = open(R.id.baby_record);
        Backend.waitFor(() -> "总数：3".equals(text(activity.getWindow().getDecorView(), R.id.totalDetail)));
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void schoolWithoutSignTimesSaysSo() throws Exception {
        login("13800000004", "彩虹幼儿园", "家长");
        ActivityShowRecordAnalyse activity = open(R.id.baby_record);
        // The parent of the second school gets the time_no_set toast, and the total stays at 0.
        Backend.waitFor(() -> activity.getString(R.string.time_no_set).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("总数：0", text(activity.getWindow().getDecorView(), R.id.totalDetail));
    }
}
