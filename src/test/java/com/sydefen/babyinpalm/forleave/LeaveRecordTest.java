/*
 * Robolectric tests of the leave records list, run against the school server; before each test its
 * seeded request "l1" is set back to unreviewed. open builds ForLeaveRecordActivity, and load
 * advances the main looper 2 s, because each load is delayed, then waits for the refresh spinner
 * to stop. row finds the record's position in the static ForLeaveDao.forLeaveRecords and lays out
 * the window, so that the RecyclerView has a holder for that position. The tests cover a parent's
 * read-only row and its pictures, approval by a teacher and by a principal, the empty list of an
 * unrelated teacher, a silent login, and a reused holder.
 */
package com.sydefen.babyinpalm.forleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.forleave.activity.ForLeaveRecordActivity;
import com.sydefen.babyinpalm.forleave.adapter.ForleaveRecordAdapter;
import com.sydefen.babyinpalm.forleave.dao.ForLeaveDao;
import com.sydefen.babyinpalm.forleave.entity.ForLeaveRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 2: leave records (ForLeaveRecordActivity, ForleaveRecordAdapter): the state, the approval, the pictures. */
@RunWith(RobolectricTestRunner.class)
public class LeaveRecordTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void waiting() {
        // Approvals change the shared store and would carry into the next test without this reset.
        seeded().reviewed = false; // 赵乐乐爸爸 asked 李老师 for leave for 赵乐乐
    }

    private static Store.Leave seeded() {
        return Store.first(server.store.leaves, l -> l.id.equals("l1"));
    }

    /** Lets the 2 s before each load pass and waits for the list. */
    private static void load(ForLeaveRecordActivity records) throws Exception {
        // idleFor runs the tasks posted up to 2000 ms ahead on the paused main looper; without it
        // the delayed load never starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Backend.waitFor(() -> !((SwipeRefreshLayout) records.findViewById(R.id.forleave_refresh)).isRefreshing());
    }

    private static ForLeaveRecordActivity open() throws Exception {
        ForLeaveRecordActivity records = Robolectric.buildActivity(ForLeaveRecordActivity.class).setup().get();
        load(records);
        return records;
    }

    /** The shown row of the record with the id, laid out. */
    private static View row(ForLeaveRecordActivity records, String id) {
        // Stays -1 when the id is absent, for which no holder is found; the loop keeps the last
        // match.
        int position = -1;
        for (int i = 0; i < ForLeaveDao.forLeaveRecords.size(); i++) {
            if (ForLeaveDao.forLeaveRecords.get(i).getId().equals(id)) {
                position = i;
            }
        }
        View root = records.getWindow().getDecorView();
        // A 4000 px tall window lets every record's row be laid out and given a holder.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        return ((RecyclerView) records.findViewById(R.id.forleaverecord_hasvalue)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Lays out again on each call, so after a reload it returns the freshly bound status view.
     */
    private static TextView status(ForLeaveRecordActivity records) {
        return (TextView) row(records, "l1").findViewById(R.id.status);
    }

    @Test
    public void parentSeesTheRequestWaitingTheTeacherApprovesItAndTheParentSeesItApproved() throws Exception {
        Leave.login("13800000006", "家长");
        ForLeaveRecordActivity records = open();
        View row = row(records, "l1");
        assertEquals("赵乐乐爸爸·13800000006", ((TextView) row.findViewById(R.id.fr_create_name)).getText().toString());
        assertEquals("中二班·赵乐乐", ((TextView) row.findViewById(R.id.fr_class_name)).getText().toString());
        assertEquals("病假", ((TextView) row.findViewById(R.id.fr_type)).getText().toString());
        assertEquals("李老师", ((TextView) row.findViewById(R.id.fr_review_name)).getText().toString());
        assertEquals("审核", status(records).getText().toString());
        status(records).performClick(); // a parent cannot approve
        assertFalse(seeded().reviewed);

        GridView pictures = (GridView) row.findViewById(R.id.fr_image);
        // Tile 0 is the record's first picture.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Intent intent = Backend.next(records);
        assertEquals(ActivityImageList.class.getName(), intent.getComponent().getClassName());
        // The default passed is true, so false proves the records set the extra to switch deletion
        // off.
        assertFalse(intent.getBooleanExtra("delete", true));
        List<ImageListData> shown = (List<ImageListData>) intent.getSerializableExtra("imageList");
        assertEquals(seeded().picUrls, shown.get(0).getUrl());
        // Building the viewer from this intent must work without error.
        Robolectric.buildActivity(ActivityImageList.class, intent).setup();

        Leave.login("13800000002", "老师");
        ForLeaveRecordActivity teacher = open();
        TextView status = status(teacher);
        assertEquals("审核", status.getText().toString());
        status.performClick();
        // The label changes only after the server answers the approval.
        Backend.waitFor(() -> "已审核".equals(status.getText().toString()));
        assertTrue(seeded().reviewed);
        // After a reload the approved row's status is disabled.
        load(teacher);
        assertFalse(status(teacher).isEnabled());

        Leave.login("13800000006", "家长");
        // A fresh list under the parent's login shows the request approved.
        assertEquals("已审核", status(open()).getText().toString());
    }

    @Test
    public void anotherTeacherSeesNoneOfItAndThePrincipalSeesAndApprovesIt() throws Exception {
        Leave.login("13800000004", "老师");
        ForLeaveRecordActivity other = open();
        // The empty view takes the list's place for a teacher who is not the reviewer.
        assertEquals(other.getString(R.string.no_forleave), ((TextView) other.findViewById(R.id.empty_view)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.forleaverecord_hasvalue).getVisibility());

        Leave.login("13800000003", "园长");
        ForLeaveRecordActivity principal = open();
        TextView status = status(principal);
        status.performClick();
        Backend.waitFor(() -> "已审核".equals(status.getText().toString()));
        assertTrue(seeded().reviewed);
    }

    @Test
    public void aTeacherWhoseSessionHasExpiredSeesTheRequestsAfterASilentLogin() throws Exception {
        Leave.login("13800000002", "老师");
        // Clears every server session, so the saved token is refused on the first request.
        server.sessions.clear();
        assertEquals("审核", status(open()).getText().toString());
    }

    @Test
    public void aRowOfAWaitingRequestReusedForAnotherStatusApprovesNothing() throws Exception {
        Leave.login("13800000002", "老师");
        ForLeaveRecordActivity records = open();
        List<ForLeaveRecord> rows = new ArrayList<>();
        for (String status : new String[]{"审核", "已拒绝"}) {
            ForLeaveRecord record = new ForLeaveRecord();
            record.setId(status);
            // A creation time in milliseconds is given so that binding has a time to show.
            record.setCreateTime("1717372800000");
            record.setStatus(status);
            rows.add(record);
        }
        List<String> approved = new ArrayList<>();
        // The listener records the id of each record whose status click reaches it.
        ForleaveRecordAdapter adapter = new ForleaveRecordAdapter(records, rows, new ForleaveRecordAdapter.ForleaveRecordListener() {
            @Override
            public void setOnClick(View v, int position, ForLeaveRecord record) {
                approved.add(record.getId());
            }

            @Override
            public void setImageDataToActivityImageList(List<ImageListData> list, int position, View v) {
            }
        });
        // One holder is created and bound twice, as RecyclerView does when it recycles a row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder((RecyclerView) records.findViewById(R.id.forleaverecord_hasvalue), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1); // the row scrolled off and came back for the other request
        holder.itemView.findViewById(R.id.status).performClick();
        // After rebinding to the refused record, the click must reach the listener for neither
        // record.
        assertEquals(new ArrayList<String>(), approved);
    }
}
