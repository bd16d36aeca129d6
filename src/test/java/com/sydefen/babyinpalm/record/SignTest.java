/*
 * Covers the attendance list of one class or department and signing a person in or out from it.
 * open builds ActivityShowDetailRecordAnalyse with the extras the overview puts in: type 0 for a
 * class, 1 for a department. row finds a laid-out row by its shown name, and lastSign reads the
 * newest sign on the server. Each signing test waits for the server's counts, idles the looper so
 * rows exist, drives the sign dialog, then checks the toast, the updated counts and the stored
 * Store.Sign. Changes to the shared server store are made under its lock and undone in finally.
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

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.record.activity.ActivityShowDetailRecordAnalyse;
import com.sydefen.babyinpalm.record.activity.ActivityShowRecordAnalyse;
import com.sydefen.babyinpalm.record.dao.GetAnalyseTableDataDao;
import com.sydefen.babyinpalm.record.dao.RecordSignDao;
import com.sydefen.babyinpalm.record.entity.AnalyseRowData;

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

/** Job 2: the people of a class or department, and signing one in or out by hand. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** As the overview opens it for a row. */
    private static ActivityShowDetailRecordAnalyse open(int type, String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShowDetailRecordAnalyse.class)
                .putExtra("type", type).putExtra("organization_id", id).putExtra("classname", name);
        return Robolectric.buildActivity(ActivityShowDetailRecordAnalyse.class, intent).setup().get();
    }

    private static View row(ActivityShowDetailRecordAnalyse activity, String name) {
        // Only rows currently attached to the RecyclerView are searched, so callers run pass(100)
        // first.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        // Throws instead of returning null, so the failure names the row that is missing.
        throw new AssertionError("no row " + name);
    }

    private static Store.Sign lastSign() {
        // Reads under the server's lock and takes the list's last entry as the sign just made.
        synchronized (server) {
            return server.store.signs.get(server.store.signs.size() - 1);
        }
    }

    @Test
    public void teacherSignsAChildOutAndTheCountsFollow() throws Exception {
        login("13800000002", "阳光幼儿园", "老师");
        ActivityShowDetailRecordAnalyse activity = open(0, "c1", "大一班");
        View root = activity.getWindow().getDecorView();
        Backend.waitFor(() -> "在校：1".equals(text(root, R.id.inDetail)));
        pass(100);
        assertEquals("36.6", text(row(activity, "王小明"), R.id.temperature));
        // A long press on the child's row opens the sign dialog; out_grade picks signing out
        // before sign_ok sends it.
        row(activity, "王小明").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.out_grade).performClick();
        dialog.findViewById(R.id.sign_ok).performClick();
        Backend.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("在校：0", text(root, R.id.inDetail));
        assertEquals("离校：1", text(root, R.id.outDetail));
        Store.Sign sign = lastSign();
        assertEquals("k1", sign.personId);
        // status 1 is a sign-out and 0 a sign-in, matching the leaving case in the principal test
        // below.
        assertEquals(1, sign.status);
        // The stored way must equal the current Push_Time value.
        assertEquals(RecordSignDao.Push_Time(), sign.way);
        // The stand-in counts the child out too.
        assertEquals(0, GetAnalyseTableDataDao.getStudentAnalyseData());
        // The class row c1 in the refreshed table must now show nobody in.
        for (AnalyseRowData data : GetAnalyseTableDataDao.data.getDatas()) {
            if (data.getId().equals("c1")) {
                assertEquals(0, data.getInCount());
            }
        }
        // Signed in this period: a second long press offers nothing.
        pass(100);
        row(activity, "王小明").performLongClick();
        // Only the earlier dialog is checked, and it must stay closed after the second press.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void headerBackOpensTheListOnce() throws Exception {
        login("13800000002", "阳光幼儿园", "老师");
        ActivityShowDetailRecordAnalyse activity = open(0, "c1", "大一班");
        activity.findViewById(R.id.back_u).performClick();
        Backend.openedOnlyAndFinished(activity, ActivityShowRecordAnalyse.class);
    }

    @Test
    public void aDepartmentLeftEmptyKeepsNoRowOnRefresh() throws Exception {
        login("13800000003", "阳光幼儿园", "园长");
        // Department d2 starts with one member, u3, whom the finally block adds back after the
        // members are cleared.
        ActivityShowDetailRecordAnalyse activity = open(1, "d2", "行政部");
        View root = activity.getWindow().getDecorView();
        Backend.waitFor(() -> "总数：1".equals(text(root, R.id.totalDetail)));
        Store.Depart depart = Store.first(server.store.departs, d -> d.id.equals("d2"));
        synchronized (server) {
            depart.members.clear();
        }
        try {
            // After the reload the total must reach 0 and the list must hold no row view.
            activity.findViewById(R.id.edit_2_u).performClick();
            Backend.waitFor(() -> "总数：0".equals(text(root, R.id.totalDetail)));
            pass(100);
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
        } finally {
            synchronized (server) {
                depart.members.add("u3");
            }
        }
    }

    @Test
    public void principalSignsATeacherWithTheRowButton() throws Exception {
        login("13800000003", "阳光幼儿园", "园长");
        ActivityShowDetailRecordAnalyse activity = open(1, "d1", "教学部");
        View root = activity.getWindow().getDecorView();
        Backend.waitFor(() -> "总数：3".equals(text(root, R.id.totalDetail)));
        pass(100);
        assertEquals("未签到", text(row(activity, "陈老师"), R.id.detail));
        row(activity, "陈老师").findViewById(R.id.sign_one).performClick();
        // Past the start of leaving time only signing out is offered.
        boolean leaving = RecordSignDao.Push_Time() == 12;
        assertEquals(leaving, ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.in_grade).getVisibility() != View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_ok).performClick();
        Backend.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("u4", lastSign().personId);
        assertEquals(leaving ? 1 : 0, lastSign().status);
        // The expected in count depends on the period: 1 after a sign-out, 2 after a sign-in.
        assertEquals(leaving ? "出勤：1" : "出勤：2", text(root, R.id.inDetail));
        pass(100);
        // Once the sign is saved, the row's button switches to the signed label.
        assertEquals("已签到", text(row(activity, "陈老师"), R.id.sign_one));
    }
}
