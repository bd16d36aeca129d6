/*
 * Checks the children list that a parent reaches from the main screen, and the round trip from a
 * child into its attendance records and back. open clicks the main screen's child entry and builds
 * ChildInfoActivity from the intent that click started. The parent test waits for the list to
 * load, then follows the item click's intent into ActivityShowRecord and presses its back button.
 * The teacher test checks that no list is offered. Each test first logs in through
 * Attendance.login, which sets the shared LoginDao user that the screens read.
 */
package com.sydefen.babyinpalm.record;

import static com.sydefen.babyinpalm.record.Attendance.login;
import static com.sydefen.babyinpalm.record.Attendance.pass;
import static com.sydefen.babyinpalm.record.Attendance.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.childinfo.activity.ChildInfoActivity;
import com.sydefen.babyinpalm.childinfo.dao.GetChildDao;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.record.activity.ActivityShowRecord;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

/** Job 4: the parent's children, each opening its records, which come back here. */
@RunWith(RobolectricTestRunner.class)
public class ChildInfoTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ChildInfoActivity open() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.main_entry_child).performClick();
        // Backend.next(main) yields the intent that main started, so the children screen receives
        // whatever extras the entry put in.
        return Robolectric.buildActivity(ChildInfoActivity.class, Backend.next(main)).setup().get();
    }

    @Test
    public void parentOpensAChildsRecordsAndComesBack() throws Exception {
        login("13800000001", "阳光幼儿园", "家长");
        ChildInfoActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.child_list);
        // Both the adapter count and the static GetChildDao.students must be ready, and they are
        // filled only once the server's reply is handled, hence the wait.
        Backend.waitFor(() -> list.getCount() == 1 && "k1".equals(GetChildDao.students.get(0).getId()));
        assertEquals("c1", GetChildDao.students.get(0).getGrade_id()); // ForLeaveActivity reads the list too
        // Runs the delayed main-looper messages so the list's row views exist before getChildAt(0)
        // reads one.
        pass(100);
        assertEquals("大一班", text(list.getChildAt(0), R.id.child_class));
        shadowOf(list).performItemClick(0);
        Intent intent = Backend.next(activity);
        assertEquals(ActivityShowRecord.class.getName(), intent.getComponent().getClassName());
        assertEquals("k1", intent.getStringExtra("person_id"));
        assertEquals("王小明", intent.getStringExtra("person_name"));
        assertEquals("大一班", intent.getStringExtra("classname"));
        // The -1 default makes a missing type extra fail the check instead of passing as 0.
        assertEquals(0, intent.getIntExtra("type", -1));
        // Opening the records finishes the children screen, so coming back has to go through a new
        // intent, which is checked below.
        assertTrue(activity.isFinishing());
        ActivityShowRecord record = Robolectric.buildActivity(ActivityShowRecord.class, intent).setup().get();
        record.findViewById(R.id.back_u).performClick();
        Intent back = Backend.next(record);
        assertEquals(ChildInfoActivity.class.getName(), back.getComponent().getClassName());
        // The back intent carries the child's grade id c1, asserted above, as organization_id.
        assertEquals("c1", back.getStringExtra("organization_id"));
    }

    @Test
    public void teacherIsNotShownChildren() throws Exception {
        login("13800000002", "阳光幼儿园", "老师");
        ChildInfoActivity activity = open();
        assertEquals(activity.getString(R.string.only_parent), text(activity.getWindow().getDecorView(), R.id.child_empty));
        // A teacher gets no adapter at all, not just an empty one.
        assertNull(((ListView) activity.findViewById(R.id.child_list)).getAdapter());
    }
}
