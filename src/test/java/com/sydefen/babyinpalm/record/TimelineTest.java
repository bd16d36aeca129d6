/*
 * Drives the sign-record screen under Robolectric against a stub school server that is started
 * once for the class and stopped after the last test. Each test logs in as a parent and opens the
 * screen for one child through an intent built as its callers build it. Loads finish on other
 * threads, so the tests wait on the activity's mList rather than on fixed delays. Records are
 * added to the server's store only while the test holds the server object's lock. The tests cover
 * paging, reuse of a row by the adapter, and how a refresh that finds new records changes the
 * list.
 */
package com.sydefen.babyinpalm.record;

import static com.sydefen.babyinpalm.record.Attendance.login;
import static com.sydefen.babyinpalm.record.Attendance.pass;
import static com.sydefen.babyinpalm.record.Attendance.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.record.activity.ActivityShowRecord;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 3: one person's sign records, newest first, page by page, with their pictures. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * Shared by all tests of the class; startServer sets it before any test runs.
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

    /** As the class's people list or the child page opens it; the first load waits a second. */
    private static ActivityShowRecord open(String id, String name, String classId) {
        // The person, name and class extras pick whose records are loaded; classname is sent empty
        // because the tests only check the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShowRecord.class)
                .putExtra("type", 0).putExtra("person_id", id).putExtra("person_name", name)
                .putExtra("organization_id", classId).putExtra("classname", "");
        // setup() runs create, start and resume, so the first query is already under way when this
        // returns.
        ActivityShowRecord activity = Robolectric.buildActivity(ActivityShowRecord.class, intent).setup().get();
        // Lets the one-second wait run out; the answer still comes back on another thread, so
        // callers follow this with Backend.waitFor on mList.
        pass(1000);
        return activity;
    }

    @Test
    public void recordsComePageByPageAndAPictureOpens() throws Exception {
        login("13800000001", "阳光幼儿园", "家长");
        ActivityShowRecord activity = open("k1", "王小明", "c1");
        // A page holds ten records, so the first load stops at 10 of this child's 11.
        Backend.waitFor(() -> activity.mList.size() == 10);
        // onLoadMore asks for the next page; after the clock moves on, the eleventh and last
        // record is appended and the footer says there are no more.
        activity.onLoadMore();
        pass(1000);
        Backend.waitFor(() -> activity.mList.size() == 11);
        View root = activity.getWindow().getDecorView();
        assertEquals("--没有更多了--", text(root, R.id.load_more_text));
        ListView list = (ListView) activity.findViewById(R.id.rhy_listview);
        // Scrolls back to the top so that child 0 of the list is the newest record when the rows
        // are read.
        list.setSelection(0);
        pass(100);
        // Rows are taken by their place among the list's laid-out children, so this depends on
        // setSelection having put the top rows on screen.
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("入园", text(first, R.id.type));
        assertEquals("体温:36.6℃", text(first, R.id.temperature));
        // The day is shown on a day's first record only: today's one, then yesterday's out and in.
        assertEquals(View.VISIBLE, second.findViewById(R.id.time_layout).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.time_layout).getVisibility());
        // Tapping the first row's picture starts the image viewer with the record's pictures, and
        // the "delete" extra must be false so they cannot be removed there.
        first.findViewById(R.id.imageView).performClick();
        Intent intent = Backend.next(activity);
        assertEquals(ActivityImageList.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<ImageListData> images = (List<ImageListData>) intent.getSerializableExtra("imageList");
        // The stored path comes back prefixed with SchoolServer.CDN.
        assertEquals(SchoolServer.CDN + "rec/r1.jpg", images.get(0).getUrl());
        assertFalse(intent.getBooleanExtra("delete", true));
    }

    @Test
    public void aReusedRowKeepsNoTemperatureOrPictureOfTheRecordBefore() throws Exception {
        login("13800000006", "阳光幼儿园", "家长");
        synchronized (server) { // before the bus record r12 (no picture, no temperature), one with both
            Store.Sign sign = new Store.Sign();
            sign.id = "r12b";
            sign.personId = "k2";
            sign.pic = "rec/r1.jpg";
            sign.temperature = "36.5";
            // Stamped 60000 ms before r12, so in newest-first order r12 is position 0 and this
            // record is position 1.
            sign.time = Store.first(server.store.signs, g -> g.id.equals("r12")).time - 60000L;
            server.store.signs.add(sign);
        }
        ActivityShowRecord activity = open("k2", "赵乐乐", "c2");
        Backend.waitFor(() -> activity.mList.size() == 2);
        ListView list = (ListView) activity.findViewById(R.id.rhy_listview);
        // A null convertView makes the adapter inflate a fresh row, bound here to the record that
        // has both a temperature and a picture.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("体温:36.5℃", text(row, R.id.temperature));
        // Passing that row back as convertView for position 0 makes the adapter bind r12 into it;
        // the temperature must be emptied and the picture tap must start nothing.
        list.getAdapter().getView(0, row, list);
        assertEquals("", text(row, R.id.temperature));
        row.findViewById(R.id.imageView).performClick();
        // Backend.next gives null, so the tap on the reused row started no activity.
        assertNull(Backend.next(activity));
    }

    /**
     * Adds a record for child k3 with only id, status and time set; callers hold the server's lock
     * while calling it.
     */
    private static void sign(String id, int status, long time) {
        Store.Sign sign = new Store.Sign();
        sign.id = id;
        sign.personId = "k3";
        sign.status = status;
        sign.time = time;
        server.store.signs.add(sign);
    }

    @Test
    public void newerRecordsGoOnTopAndTenReplaceTheListWithABanner() throws Exception {
        login("13800000005", "阳光幼儿园", "家长");
        ActivityShowRecord activity = open("k3", "刘小雨", "c3");
        Backend.waitFor(() -> activity.mList.size() == 2);
        String shown = activity.mList.get(0).getId();
        long newest = activity.mList.get(0).getOriginTime();
        synchronized (server) {
            // 30 seconds newer than the newest shown record, so the next refresh finds exactly one
            // new record.
            sign("new0", 1, newest + 30000L);
        }
        // With one new record, the refresh puts it on top and keeps the rows already shown below
        // it.
        activity.onRefresh();
        pass(1000);
        Backend.waitFor(() -> activity.mList.size() == 3);
        assertEquals("new0", activity.mList.get(0).getId());
        assertEquals(shown, activity.mList.get(1).getId());
        synchronized (server) {
            // Ten records 1 to 10 minutes after the old newest, with status alternating 1 and 0
            // through i % 2; new10 ends up the newest.
            for (int i = 1; i <= 10; i++) {
                sign("new" + i, i % 2, newest + i * 60000L);
            }
        }
        // Ten new records replace the list instead of being added: its size is 10, not 13, and the
        // banner shows their count.
        activity.onRefresh();
        pass(1000);
        Backend.waitFor(() -> "new10".equals(activity.mList.get(0).getId()));
        View banner = activity.findViewById(R.id.numText);
        assertEquals("发现有 10 条动态", text(banner, R.id.numText));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(10, activity.mList.size());
        // Two more seconds of clock time make the banner hide itself.
        pass(2000);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
