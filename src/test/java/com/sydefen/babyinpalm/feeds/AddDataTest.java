/*
 * Drives the posting screen end to end against a local school server that each test class starts
 * and stops: a feed list's add button starts ActivityAddData for a result, the image grid's add
 * tile leads through a popup to MultiSelectImageActivity, and the picker's result is fed back by
 * hand before sending. Results are then checked on both sides, in the server's stores and in the
 * list once the add screen's result is handed back to it. The other tests cover which roles see
 * the add button, that an empty post is stopped before any request, and that the server's refusal
 * keeps the screen open.
 */
package com.sydefen.babyinpalm.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityAddData;
import com.sydefen.babyinpalm.common.actitity.ActivityDataList;
import com.sydefen.babyinpalm.common.actitity.MultiSelectImageActivity;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 4: posting (ActivityAddData with MultiSelectImageActivity, AllImageAdapter, AddDataDao) from a feed list. */
@RunWith(RobolectricTestRunner.class)
public class AddDataTest {
    /**
     * Shared by every test in the class, so posts one test adds stay in the store for the next.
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

    private static void tap(GridView grid, int position) {
        // Builds a fresh view for the position from the adapter, so no layout pass is needed, and
        // passes the position as the item id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void textAndPictureReachTheServerAndTopTheListAfterRefresh() throws Exception {
        Feeds.login("13800000002");
        Feeds.picture("photo.jpg");
        ActivityDataList list = Feeds.open(3, 2);
        list.findViewById(R.id.edit_2_u).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
        // Pins the request code and the type extra that the list puts on the intent.
        assertEquals(7, toAdd.requestCode);
        assertEquals(3, toAdd.intent.getIntExtra("type", -1));
        ActivityAddData add = Robolectric.buildActivity(ActivityAddData.class, toAdd.intent).setup().get();
        // Waits for the class names to load; posting before then would send without the class ids
        // checked below.
        Backend.waitFor(() -> "发送到：大一班、中二班".equals(((TextView) add.findViewById(R.id.add_choice)).getText().toString()));
        ((TextView) add.findViewById(R.id.count_edit)).setText("小朋友们在画画");

        GridView grid = (GridView) add.findViewById(R.id.imageGridView);
        tap(grid, 0); // the "add" tile
        // The tile's click opens a popup window rather than an activity, so it is taken from the
        // application's shadow.
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choose.getContentView().findViewById(R.id.pop_bottom).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(9, toPicker.intent.getIntExtra("selectNum", 0));
        MultiSelectImageActivity picker = Robolectric.buildActivity(MultiSelectImageActivity.class, toPicker.intent).setup().get();
        tap((GridView) picker.findViewById(R.id.image_grid), 0);
        picker.findViewById(R.id.edit_2_u).performClick();
        // The picker's result must be delivered by hand, with the same intent, because no real
        // activity stack links the two screens.
        shadowOf(add).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // One picked picture plus the add tile gives 2 items.
        assertEquals(2, grid.getAdapter().getCount());

        server.sessions.clear(); // the token has expired: the post logs in again and is sent once more
        add.findViewById(R.id.edit_2_u).performClick();
        // Sending is asynchronous, so the test waits for the screen to finish itself rather than
        // asserting at once.
        Backend.waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Store.Post sent = Store.first(server.store.dynamics, p -> p.content.equals("小朋友们在画画"));
        assertNotNull(sent);
        assertEquals(Arrays.asList("c1", "c2"), sent.classIds);
        assertEquals(1, sent.pics.size());
        // Strips the CDN prefix, leaving the storage key that the picture file must have been
        // uploaded under.
        String key = sent.pics.get(0).substring(SchoolServer.CDN.length());
        Backend.waitFor(() -> server.files.containsKey(key)); // uploaded to Qiniu under the key that was posted

        // Hands the add screen's result to the list, which must refresh from the server on
        // RESULT_OK.
        shadowOf(list).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The list had 2 rows, so 3 means the new post arrived; it must also stop refreshing
        // before its order is read.
        Backend.waitFor(() -> list.mList.size() == 3 && !Feeds.refreshing(list));
        assertEquals("小朋友们在画画", list.mList.get(0).getContent());
        assertEquals(1, list.mList.get(0).getImageList().size());
    }

    @Test
    public void onlyTheRightRolesSeeTheAddButtonAndEmptyPostsStayHome() throws Exception {
        Feeds.login("13800000001"); // parent: baby news and message board only
        assertEquals(View.GONE, Feeds.open(1, 2).findViewById(R.id.edit_2_u).getVisibility());
        // Opening a list of a different type as the same parent shows the add button.
        assertEquals(View.VISIBLE, Feeds.open(3, -1).findViewById(R.id.edit_2_u).getVisibility());
        Feeds.login("13800000002"); // teacher: not the notices
        assertEquals(View.GONE, Feeds.open(0, 10).findViewById(R.id.edit_2_u).getVisibility());
        assertEquals(View.VISIBLE, Feeds.open(1, 2).findViewById(R.id.edit_2_u).getVisibility());
        Feeds.login("13800000003");
        assertEquals(View.VISIBLE, Feeds.open(0, 10).findViewById(R.id.edit_2_u).getVisibility());

        // Starts the add screen directly, as the user who just saw the button for type 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddData.class).putExtra("type", 0);
        ActivityAddData add = Robolectric.buildActivity(ActivityAddData.class, intent).setup().get();
        assertEquals(View.GONE, add.findViewById(R.id.add_choice).getVisibility());
        int before = server.store.notices.size();
        add.findViewById(R.id.edit_2_u).performClick();
        // The check runs on the click itself, so the toast is already there without waiting.
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        // No result intent means the list would not be told to refresh.
        assertNull(shadowOf(add).getResultIntent());
        assertEquals(before, server.store.notices.size());
    }

    @Test
    public void aNoticeOfAParentIsRefusedByTheServer() throws Exception {
        Feeds.login("13800000006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddData.class).putExtra("type", 0);
        // Opening the screen directly skips the hidden add button, so only the server can refuse
        // this parent's notice.
        ActivityAddData add = Robolectric.buildActivity(ActivityAddData.class, intent).setup().get();
        ((TextView) add.findViewById(R.id.count_edit)).setText("明天放假");
        add.findViewById(R.id.edit_2_u).performClick();
        Backend.waitFor(() -> add.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the refusal.
        assertTrue(!add.isFinishing());
        assertNull(Store.first(server.store.notices, p -> p.content.equals("明天放假")));
    }
}
