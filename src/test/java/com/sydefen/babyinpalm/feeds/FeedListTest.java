/*
 * Tests the feed lists of ActivityDataList against the local school server and its seeded data.
 * Each test logs in as a seeded phone number or as a visitor, opens a list of one type through
 * Feeds.open, which waits for the first page and the end of the refresh, and then drives rows by
 * clicks and checks both the rows and the server's stores. Several tests add posts to a store or
 * take them away after the list has loaded, so the server and the screen disagree on purpose.
 * Seeded likes that a test removes are put back, because the server is shared by every test in the
 * class.
 */
package com.sydefen.babyinpalm.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityAddData;
import com.sydefen.babyinpalm.common.actitity.ActivityDataList;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.common.entity.Notes;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 1: the feed lists (ActivityDataList, BaseItemAdapter) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageWithBannerThenMoreUntilNoMore() throws Exception {
        Feeds.login("13800000001");
        ActivityDataList list = Feeds.open(0, 10);
        // The header counts the rows of the first page, 10 here.
        assertEquals("发现有 10 条动态", ((TextView) list.findViewById(R.id.numText)).getText().toString());
        assertEquals("本周五下午三点召开家长会，请各位家长准时参加。", list.mList.get(0).getContent());
        assertEquals(View.GONE, list.findViewById(R.id.edit_2_u).getVisibility()); // parents don't post notices
        list.onLoadMore(); // as RhyLayout calls it when the footer is scrolled into view
        // Moves the main looper on by 500 ms so the delayed load of the next page can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second page adds the 2 remaining notices, giving 12.
        Backend.waitFor(() -> list.mList.size() == 12);
        // After the last page the footer says there is no more.
        assertEquals("--没有更多了--", ((TextView) list.findViewById(R.id.load_more_text)).getText().toString());
    }

    @Test
    public void shortListIsShownAndEmptyListSaysSo() throws Exception {
        Feeds.login("13800000006"); // a parent of 中二班: one class notice of his class
        // Opening type 2 with 1 expected row means the first page holds exactly one notice.
        ActivityDataList list = Feeds.open(2, 1);
        assertEquals("中二班本周要交手工作业。", list.mList.get(0).getContent());
        Feeds.login("13800000005"); // 小一班 has no class notice
        ActivityDataList empty = Feeds.open(2, 0);
        // An empty first page shows the empty-list text in place of rows.
        assertEquals("没有可显示的内容", ((TextView) empty.findViewById(R.id.rhy_empty)).getText().toString());
    }

    @Test
    public void ownItemIsDeletedAfterConfirmOthersHaveNoDelete() throws Exception {
        Feeds.login("13800000001");
        // Seeded at the current time, so b9 becomes the newest message and row 0.
        server.store.messages.add(Feeds.seed("b9", "u1", "今天天气真好"));
        ActivityDataList list = Feeds.open(4, 3); // message board: b9 and b2 by this user, b1 by 赵乐乐爸爸
        View board = list.findViewById(R.id.recyclerView);
        // Row 1 is b1, written by another user, so its delete is hidden.
        assertEquals(View.GONE, Feeds.row(board, 1).findViewById(R.id.delete).getVisibility());
        Feeds.row(board, 0).findViewById(R.id.delete).performClick();
        // The delete runs only after the dialog's OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok).performClick();
        Backend.waitFor(() -> list.mList.size() == 2);
        assertNull(Feeds.post(server.store.messages, "b9"));
        // With b9 gone, b1 moves to the top.
        assertEquals("b1", list.mList.get(0).getId());
    }

    @Test
    public void deletingAnItemGoneFromTheServerShowsServerError() throws Exception {
        Feeds.login("13800000003"); // the principal may delete any notice
        // Newest meal, so it sits at row 0 when the list loads.
        Store.Post gone = Feeds.seed("m9", "u2", "今日午餐：米饭");
        server.store.meals.add(gone);
        ActivityDataList list = Feeds.open(1, 3);
        // Removed after loading, so the delete reaches a post the server no longer has.
        server.store.meals.remove(gone);
        Feeds.row(list.findViewById(R.id.recyclerView), 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok).performClick();
        Backend.waitFor(() -> list.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed delete keeps all 3 rows on screen.
        assertEquals(3, list.mList.size());
    }

    @Test
    public void likeAndUnlike() throws Exception {
        Feeds.login("13800000006");
        ActivityDataList list = Feeds.open(0, 10);
        View row = Feeds.row(list.findViewById(R.id.recyclerView), 1);
        // With no likes the count field shows this word instead of a number.
        assertEquals("点赞", text(row, R.id.praise_number));
        row.findViewById(R.id.praiselayout).performClick();
        Backend.waitFor(() -> "1".equals(text(row, R.id.praise_number)));
        assertEquals("赵乐乐爸爸", text(row, R.id.praise_name));
        assertTrue(Feeds.post(server.store.notices, "no2").likes.contains("u6"));
        // The cached copy of type 0 at position 1 must carry the new like state too.
        CommonBaseData cached = com.sydefen.babyinpalm.common.util.GetCommonDataUtil.getOldData(0).get(1);
        assertTrue(cached.isPraise_status());
        // A second tap on the same row unlikes.
        row.findViewById(R.id.praiselayout).performClick();
        Backend.waitFor(() -> "点赞".equals(text(row, R.id.praise_number)));
        assertFalse(Feeds.post(server.store.notices, "no2").likes.contains("u6"));
    }

    @Test
    public void visitorReadsTheMessageBoardButMayNotLike() throws Exception {
        Feeds.visitor();
        ActivityDataList list = Feeds.open(4, 2);
        // The visitor's like is refused on the click, before any request.
        Feeds.row(list.findViewById(R.id.recyclerView), 0).findViewById(R.id.praiselayout).performClick();
        assertEquals(list.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
        assertTrue(Feeds.post(server.store.messages, "b1").likes.isEmpty());
        list.findViewById(R.id.edit_2_u).performClick(); // posting is refused too
        // The add button starts the add screen without a request code; it must finish itself at
        // once for a visitor.
        ActivityAddData add = Robolectric.buildActivity(ActivityAddData.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(add.isFinishing());
        assertEquals(list.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenLogsInAgainAndRetries() throws Exception {
        Feeds.login("13800000002");
        String old = BabyInPalmApplication.getToken();
        // Clearing the sessions makes the stored token unknown to the server.
        server.sessions.clear();
        ActivityDataList list = Feeds.open(1, 2);
        // Loading the list fetched and stored a new token.
        assertNotEquals(old, BabyInPalmApplication.getToken());
        assertTrue(server.sessions.containsKey(BabyInPalmApplication.getToken()));
        // The list still loaded its data after logging in again.
        assertEquals("m1", list.mList.get(0).getId());
    }

    @Test
    public void loadMoreOnAnEmptyListSaysNoMore() throws Exception {
        Feeds.login("13800000005"); // 小一班 has no class notice
        ActivityDataList list = Feeds.open(2, 0);
        list.onLoadMore();
        // The delayed load-more work only runs once the main looper clock has moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("--没有更多了--", ((TextView) list.findViewById(R.id.load_more_text)).getText().toString());
    }

    @Test
    public void deletedItemLeavesTheShownListOnlyWithTheAdapterTold() throws Exception {
        Feeds.login("13800000001");
        // Seeded at the current time, so b8 becomes row 0.
        server.store.messages.add(Feeds.seed("b8", "u1", "明天见"));
        ActivityDataList list = Feeds.open(4, 3);
        View board = list.findViewById(R.id.recyclerView);
        Feeds.row(board, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok).performClick();
        // Polls for up to 200 × 20 ms, 4 seconds, until the server has removed b8.
        for (int i = 0; i < 200 && Feeds.post(server.store.messages, "b8") != null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300); // the answer is in; the UI thread has not run yet
        ListView listView = Feeds.listView(board); // what it shows agrees with what its adapter holds, as its layout demands
        // Compares the ListView's own count with its adapter's before the UI thread has run.
        assertEquals(listView.getCount(), listView.getAdapter().getCount());
        // Once the UI thread runs, the list drops b8 and b1 is first.
        Backend.waitFor(() -> list.mList.size() == 2);
        assertEquals("b1", list.mList.get(0).getId());
    }

    @Test
    public void emptyNewBatchKeepsTheCache() throws Exception {
        CommonBaseData item = new CommonBaseData();
        item.setId("no1");
        item.setTime(1000L);
        // Fills the cache of type 0 with a single item.
        GetCommonDataUtil.saveCache(new ArrayList<>(Collections.singletonList(item)), 0);
        // An empty new batch must leave that cache as it was.
        GetCommonDataUtil.saveNewCache(new ArrayList<CommonBaseData>(), 0);
        assertEquals("no1", GetCommonDataUtil.getOldData(0).get(0).getId());
    }

    @Test
    public void postWithFewerScaledPicturesThanPicturesIsRead() throws Exception {
        // Two picture URLs separated by ';' but only one scaled URL, with single-quoted JSON.
        String post = "{'id':'x1','content':'春游','time':1000,'url':'http://cdn/a.png;http://cdn/b.png','url_scale':'http://cdn/a_s.png',"
                + "'user':{'id':'u3','name':'张园长','picScaleUrl':'','roles':['园长']},'good':null,'noteSize':0,'notes':[]}";
        // 0 is the success code of the parse.
        assertEquals(0, GetCommonDataDao.parseNewJson("{'success':true,'code':0,'data':[" + post + "]}", 0));
        // Every picture URL gives an image, even without a scaled URL to match it.
        assertEquals(2, GetCommonDataDao.dataList.get(0).getImageList().size());
        // The first image takes the only scaled URL.
        assertEquals("http://cdn/a_s.png", GetCommonDataDao.dataList.get(0).getImageList().get(0).getUrl_scale());
    }

    @Test
    public void unlikeByTheFirstLikerRemovesJustThatName() throws Exception {
        Feeds.login("13800000002"); // 李老师, first of the two who like no1
        GetCommonDataDao.addGoods("no1"); // liked on this phone
        ActivityDataList list = Feeds.open(0, 10);
        View row = Feeds.row(list.findViewById(R.id.recyclerView), 0);
        // Likers' names are joined by '丶'.
        assertEquals("赵乐乐爸爸丶李老师", text(row, R.id.praise_name));
        row.findViewById(R.id.praiselayout).performClick();
        Backend.waitFor(() -> "1".equals(text(row, R.id.praise_number)));
        // Unliking removes only this user's name and keeps the other liker.
        assertEquals("赵乐乐爸爸", text(row, R.id.praise_name));
        assertFalse(Feeds.post(server.store.notices, "no1").likes.contains("u2"));
        // Restores u2 as the first liker of no1 for the other tests.
        Feeds.post(server.store.notices, "no1").likes.add(0, "u2");
    }

    @Test
    public void likeAnsweredWithNoJsonGivesTheButtonBack() throws Exception {
        Feeds.login("13800000001");
        ActivityDataList list = Feeds.open(3, -1);
        // The answer is a plain string with no JSON object.
        server.on("/app/dynamic/addGood", r -> "系统维护中"); // a body that is no JSON object
        View row = Feeds.row(list.findViewById(R.id.recyclerView), 0);
        row.findViewById(R.id.praiselayout).performClick();
        Backend.waitFor(() -> "点赞失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the like area is enabled again so it can be tapped again.
        assertTrue(row.findViewById(R.id.praiselayout).isEnabled());
    }

    @Test
    public void rowShowsEachOfItsCommentPreviews() throws Exception {
        Feeds.login("13800000001");
        ActivityDataList list = Feeds.open(0, 10);
        CommonBaseData item = list.mList.get(0);
        List<Notes> notes = item.getComment_list();
        // Pads the row's comments to 6, all by the first note's user.
        for (int i = notes.size(); i < 6; i++) { // as when the detail brings back the comments it loaded
            Notes note = new Notes();
            note.setUser(notes.get(0).getUser());
            note.setContent("第" + i + "条");
            notes.add(note);
        }
        // The note count has to match the padded list.
        item.setNotesize(6);
        View board = list.findViewById(R.id.recyclerView);
        ((BaseAdapter) ((HeaderViewListAdapter) Feeds.listView(board).getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        Feeds.row(board, 0).findViewById(R.id.commentlayout2).performClick(); // opens the previews
        // The row is fetched again because the click changed its layout.
        ListView previews = (ListView) Feeds.row(board, 0).findViewById(R.id.comment_content_list);
        assertTrue(previews.getChildCount() > 0);
        for (int i = 0; i < previews.getChildCount(); i++) {
            // Each shown preview matches the comment at the same position.
            assertEquals(notes.get(i).getContent(), text(previews.getChildAt(i), R.id.note_content));
        }
    }
}
