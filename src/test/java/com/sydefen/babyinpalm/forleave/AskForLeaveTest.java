/*
 * Robolectric tests of the parent's leave request form, run against the school server, whose store
 * and sessions the tests read and change directly. open logs in through Leave, clears the cached
 * children and builds ActivityMain. Once the children arrive it taps the leave entry, builds the
 * form from the recorded intent, and returns when the reviewer field shows the expected text.
 * pickDate answers the date dialog and then the half-day dialog it leads to; submitRefused presses
 * submit and expects a toast and no started activity. The tests cover a full submission after an
 * expired session, each missing field in turn, a missing reviewer, a server refusal, and the
 * teacher and visitor paths.
 */
package com.sydefen.babyinpalm.forleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.childinfo.dao.GetChildDao;
import com.sydefen.babyinpalm.forleave.activity.ForLeaveActivity;
import com.sydefen.babyinpalm.forleave.activity.ForLeaveRecordActivity;
import com.sydefen.babyinpalm.common.util.RongUtils;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.talk.dao.GetConnectorDao;

import java.util.ArrayList;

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

/** Job 1: a parent asks for leave (ForLeaveActivity, the child and teacher pickers, ForLeaveDao) from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AskForLeaveTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The form as the main screen's entry opens it, once the children and the teachers have come. */
    private static ForLeaveActivity open(String phone, String role, String teacher) throws Exception {
        Leave.login(phone, role);
        // GetChildDao.students is static and outlives each test, so it is reset here; otherwise
        // the wait below could pass on an earlier login's children.
        GetChildDao.students = new ArrayList<>(); // as at the app's start
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The entry is tapped only once the main screen has filled the children list.
        Backend.waitFor(() -> !GetChildDao.students.isEmpty());
        main.findViewById(R.id.main_entry_forleave).performClick();
        // Backend.next takes the start from the plain list; the start is also recorded in the
        // for-result list, which the next line empties.
        Intent intent = Backend.next(main);
        shadowOf(main).getNextStartedActivityForResult(); // the same start, in the other list
        ForLeaveActivity form = Robolectric.buildActivity(ForLeaveActivity.class, intent).setup().get();
        // teacher is the text tec_name must reach, which can be the waiting text when no teacher
        // is found, as in the third test.
        Backend.waitFor(() -> teacher.equals(Leave.text(form, R.id.tec_name)));
        return form;
    }

    private static void tap(GridView grid, int position) {
        // A fresh row view is taken from the adapter because the GridView's children are not laid
        // out; the position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Picks a date in the date dialog, then the half day. */
    private static void pickDate(ForLeaveActivity form, int id, int year, int month, int day, int halfDayButton) {
        form.findViewById(id).performClick();
        // The latest dialog is the date picker that the click just opened.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePicker, so (2024, 5, 3) is shown as 2024-06-03.
        date.getDatePicker().updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the half-day dialog, which follows the date, be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(halfDayButton).performClick();
        // Idling again lets the chosen text reach the time field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submitRefused(ForLeaveActivity form, String text) {
        form.findViewById(R.id.forleave_submit).performClick();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // A refused submit must start nothing.
        assertNull(Backend.next(form));
    }

    @Test
    public void parentAsksAnotherTeacherWithAPictureAndTheRequestReachesTheServer() throws Exception {
        ForLeaveActivity form = open("13800000006", "家长", "李老师");
        assertEquals("赵乐乐", Leave.text(form, R.id.stu_name));
        form.findViewById(R.id.tec_name).performClick(); // the teachers of the child's class: 李老师, 陈老师
        // The teacher chooser is a popup window whose content is a ListView with one row per
        // teacher of the class.
        ListView teachers = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, teachers.getCount());
        // Position 1 picks the second teacher.
        teachers.performItemClick(teachers.getAdapter().getView(1, null, teachers), 1, 1);
        assertEquals("陈老师", Leave.text(form, R.id.tec_name));
        assertEquals("陈老师", RongUtils.getInstance().findUserInfoById("u4").getName()); // the chat finds the teachers too

        ((TextView) form.findViewById(R.id.forleave_type_2)).performClick();
        ((TextView) form.findViewById(R.id.forleave_data)).setText("0.2"); // less than half a day counts as half a day
        // BUTTON_NEGATIVE picks the first half of the day and BUTTON_POSITIVE the second, as the
        // two texts checked below show.
        pickDate(form, R.id.forleave_startTime, 2024, 5, 3, DialogInterface.BUTTON_NEGATIVE);
        pickDate(form, R.id.forleave_endTime, 2024, 5, 3, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024-06-03 上午", Leave.text(form, R.id.startTime));
        assertEquals("2024-06-03 下午", Leave.text(form, R.id.endTime));
        ((TextView) form.findViewById(R.id.count_edit)).setText("去医院复查");

        // One picture plus the add tile makes two items in the grid.
        Leave.addPictures(form, 1);
        GridView grid = (GridView) form.findViewById(R.id.imageGridView);
        assertEquals(2, grid.getAdapter().getCount());

        server.sessions.clear(); // the token has expired: the app logs in again and sends the request once more
        form.findViewById(R.id.forleave_submit).performClick();
        // The form finishes only after the server accepts the request.
        Backend.waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // On success the form goes on to the records.
        assertEquals(ForLeaveRecordActivity.class.getName(), Backend.next(form).getComponent().getClassName());
        Store.Leave sent = Store.first(server.store.leaves, l -> l.content.equals("去医院复查"));
        assertNotNull(sent);
        assertEquals("u6", sent.createId);
        assertEquals("k2", sent.studentId);
        assertEquals("c2", sent.classId);
        assertEquals("u4", sent.reviewId);
        // The second type button is sent as 1.
        assertEquals(1, sent.types);
        assertEquals("0.5", sent.day);
        assertEquals("2024-06-03 上午", sent.startTime);
        assertEquals("2024-06-03 下午", sent.endTime);
        // Exactly one stored request shows that the retry after the new login did not store it
        // twice.
        assertEquals(1, server.store.leaves.stream().filter(l -> l.content.equals("去医院复查")).count());
        // picUrls is the CDN prefix followed by the upload key; the thumbnail URL is picUrls with
        // the THUMB suffix.
        String key = sent.picUrls.substring(SchoolServer.CDN.length());
        assertEquals(sent.picUrls + SchoolServer.THUMB, sent.picScaleUrls);
        // The upload may still be running when the form finishes, hence the wait.
        Backend.waitFor(() -> server.files.containsKey(key)); // uploaded to Qiniu under the key that was sent
    }

    @Test
    public void eachEmptyFieldIsRefusedInTurnAndAFourthPictureToo() throws Exception {
        ForLeaveActivity form = open("13800000001", "家长", "李老师");
        // Compared at the end to show that no refused submit reached the server.
        int before = server.store.leaves.size();
        // The field checks run in a fixed order; each later message appears only once the fields
        // before it are filled: duration, a duration that is not a number ("."), start, end,
        // reason.
        submitRefused(form, "请假时长不能为空");
        ((TextView) form.findViewById(R.id.forleave_data)).setText(".");
        submitRefused(form, "请假时长不正确");
        ((TextView) form.findViewById(R.id.forleave_data)).setText("1");
        submitRefused(form, "请选择开始时间");
        pickDate(form, R.id.forleave_startTime, 2024, 5, 3, DialogInterface.BUTTON_NEGATIVE);
        submitRefused(form, "请选择结束时间");
        // The end date is one day after the start.
        pickDate(form, R.id.forleave_endTime, 2024, 5, 4, DialogInterface.BUTTON_NEGATIVE);
        submitRefused(form, "请假原因不能为空");
        assertEquals(before, server.store.leaves.size());

        GridView grid = (GridView) form.findViewById(R.id.imageGridView);
        Leave.addPictures(form, 3);
        // Three pictures plus the add tile make four items.
        assertEquals(4, grid.getAdapter().getCount());
        // With three pictures, tapping the add tile at position 3 is refused with a toast and
        // opens no picker.
        tap(grid, 3);
        assertEquals("最多只能上传三张图片!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivityForResult());

        GetChildDao.students = new ArrayList<>(); // the children have not come
        // With no children the refusal is about them, even though the reason is still empty.
        submitRefused(form, "没有学生信息");
    }

    @Test
    public void noTeacherToAskIsRefusedAndAChildThatChangedClassIsRefusedByTheServer() throws Exception {
        // open returns once tec_name shows the waiting text, since this parent has no other
        // teacher to ask.
        ForLeaveActivity alone = open("13800000005", "家长", "获取中"); // she teaches her child's class herself
        // The submit is pressed only after the connector list has settled empty.
        Backend.waitFor(GetConnectorDao.datas::isEmpty);
        submitRefused(alone, "没有审核人信息");

        ForLeaveActivity form = open("13800000001", "家长", "李老师");
        ((TextView) form.findViewById(R.id.forleave_data)).setText("1");
        pickDate(form, R.id.forleave_startTime, 2024, 5, 3, DialogInterface.BUTTON_NEGATIVE);
        pickDate(form, R.id.forleave_endTime, 2024, 5, 3, DialogInterface.BUTTON_POSITIVE);
        ((TextView) form.findViewById(R.id.count_edit)).setText("家中有事");
        Store.Child child = Store.first(server.store.children, c -> c.id.equals("k1"));
        child.classId = "c2"; // moved to another class since the app loaded it
        // The class is restored in finally so the shared store stays as seeded for the other
        // tests.
        try {
            form.findViewById(R.id.forleave_submit).performClick();
            Backend.waitFor(() -> form.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            child.classId = "c1";
        }
        // A server refusal keeps the form open, starts nothing and stores nothing.
        assertFalse(form.isFinishing());
        assertNull(Backend.next(form));
        assertNull(Store.first(server.store.leaves, l -> l.content.equals("家中有事")));
    }

    @Test
    public void aTeacherIsSentToTheRecordsAndAVisitorIsStoppedAtTheMainScreen() throws Exception {
        Leave.login("13800000002", "老师");
        // Opened directly by a teacher, the form finishes at once and forwards to the records.
        ForLeaveActivity form = Robolectric.buildActivity(ForLeaveActivity.class).setup().get();
        assertTrue(form.isFinishing());
        Intent intent = Backend.next(form);
        assertEquals(ForLeaveRecordActivity.class.getName(), intent.getComponent().getClassName());

        Leave.visitor();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.main_entry_forleave).performClick();
        assertEquals(main.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
        // A visitor is stopped with a toast before the form is started.
        assertNull(Backend.next(main));
    }
}
