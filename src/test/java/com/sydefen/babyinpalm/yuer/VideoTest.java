/*
 * Drives the parenting tab's video page against a local school server started once for the whole
 * class. Each test builds the main screen through Parenting, selects the video tab and waits for
 * the group grid. It then taps a group and builds VideoActivity by hand from the intent that tap
 * sent. The player's state is read from its first child's text. The server, its store and the
 * server address property are shared by all tests, so tests that change them put them back in
 * finally blocks, and after each test Backend.settle lets background work end before the next test
 * starts.
 */
package com.sydefen.babyinpalm.yuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.YuerPageFragment;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;
import com.sydefen.babyinpalm.main.fragment.yuerpage.fragment.VideoFragment;
import com.sydefen.babyinpalm.video.activity.VideoActivity;
import com.sydefen.babyinpalm.video.dao.VideoDao;
import com.sydefen.babyinpalm.video.entity.VideoGroupData;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Shared by every test; stopServer stops it. Tests edit its store to change what the app is
     * served.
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

    @After
    public void settle() throws Exception {
        // Lets fetches a test started finish here, so they don't run into the next test's screen.
        Backend.settle();
    }

    /** The video groups on the parenting tab's "宝宝看看" page, once loaded. */
    private static GridView groups(int count) throws Exception {
        // Index 1 is the video page. Parenting.tab lets 100 ms pass so the page's view exists
        // before its grid is looked up.
        Parenting.tab(YuerPageFragment.getInstance(), 1);
        GridView grid = (GridView) VideoFragment.getInstance().getView().findViewById(R.id.video_list_gridview);
        // Waits, at most 10 s, for exactly count groups; if that count never comes, waitFor's
        // assert fails.
        Parenting.waitFor(() -> grid.getCount() == count);
        return grid;
    }

    /** Taps a group and opens its screen with the intent the app sends. */
    private static VideoActivity open(ActivityMain main, GridView grid, int position) {
        Parenting.tapRow(grid, position);
        // Robolectric records a started activity without launching it, so the intent the tap sent
        // is taken from main and used to build VideoActivity here.
        Intent intent = Backend.next(main);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static ListView list(VideoActivity a) {
        return (ListView) a.findViewById(R.id.rhy_listview);
    }

    private static NiceVideoPlayer player(VideoActivity a) {
        return (NiceVideoPlayer) a.findViewById(R.id.video_view);
    }

    /** What the player shows: its state and the file it plays. */
    private static String screen(VideoActivity a) {
        // Newlines become spaces, so a state and a file name on separate lines compare as "未播放
        // v1.mp4".
        return ((TextView) player(a).getChildAt(0)).getText().toString().replace('\n', ' ');
    }

    @Test
    public void aGroupListsItsVideosAndATapPlaysOne() throws Exception {
        ActivityMain main = Parenting.main();
        // The server serves three groups; the first one holds three videos.
        GridView grid = groups(3);
        assertEquals("儿歌动画", ((VideoGroupData) grid.getAdapter().getItem(0)).getTitle());
        VideoActivity a = open(main, grid, 0);
        Parenting.waitFor(() -> screen(a).equals("未播放 v1.mp4"));
        assertEquals(5, list(a).getCount()); // the detail, three videos, the end
        assertEquals("一闪一闪亮晶晶", ((TextView) a.findViewById(R.id.video_detail)).getText().toString());

        // Row 0 is the detail, so position 2 is the second video, v2.mp4.
        Parenting.tapRow(list(a), 2);
        Parenting.waitFor(() -> player(a).isPlaying());
        assertEquals("播放中 v2.mp4", screen(a));
        assertEquals("两只老虎动画", ((TextView) a.findViewById(R.id.title_u)).getText().toString());
        Parenting.tapRow(list(a), 2); // the playing one again: pause
        // No wait here: the pause must already show once the tap returns.
        assertEquals("已暂停 v2.mp4", screen(a));

        // From v2, next moves to v3 and starts it.
        a.findViewById(R.id.controller_next).performClick();
        Parenting.waitFor(() -> player(a).isPlaying());
        assertEquals("播放中 v3.mp4", screen(a));
        a.findViewById(R.id.controller_next).performClick(); // the last one: no further
        assertEquals("播放中 v3.mp4", screen(a));
    }

    @Test
    public void aRefreshSelectsTheFirstVideoAgain() throws Exception {
        ActivityMain main = Parenting.main();
        VideoActivity a = open(main, groups(3), 0);
        Parenting.waitFor(() -> screen(a).equals("未播放 v1.mp4"));
        // Position 3 is the third video, v3.mp4. It is playing when the server then drops it.
        Parenting.tapRow(list(a), 3);
        Parenting.waitFor(() -> player(a).isPlaying());
        Store.VideoType type = server.store.videos.get(0);
        // With two videos left, the refreshed list is 4 rows: detail, two videos, end.
        Store.Video last = type.videos.remove(2); // the list comes back shorter
        try {
            ((RhyLayout) a.findViewById(R.id.video_list)).onRefresh(); // as the pull-down calls it
            // v3 was playing and is gone, so the refresh must go back to v1, not playing.
            Parenting.waitFor(() -> screen(a).equals("未播放 v1.mp4") && list(a).getCount() == 4);
            a.findViewById(R.id.controller_next).performClick();
            Parenting.waitFor(() -> player(a).isPlaying());
            assertEquals("播放中 v2.mp4", screen(a));
        } finally {
            // Puts the video back so the other tests again see three videos in this shared store.
            type.videos.add(last);
        }
    }

    @Test
    public void aFailedFetchSavesNoVideosUnderItsType() throws Exception {
        Parenting.main();
        assertEquals(0, VideoDao.getVideoList("t1"));
        assertEquals(-2, VideoDao.getVideoList("t9")); // a type the school has removed
        // The failed fetch for t9 must leave nothing saved, so its saved list reads back empty.
        assertTrue(GetCommonDataUtil.GetOldVideoListData("t9").isEmpty());
    }

    @Test
    public void aGroupWithoutVideosHidesThePlayer() throws Exception {
        ActivityMain main = Parenting.main();
        // Position 2 is the third group, which the server serves with no videos.
        VideoActivity a = open(main, groups(3), 2);
        Parenting.waitFor(() -> player(a).getVisibility() == View.GONE);
        assertEquals("视频不见了哦!", ((TextView) a.findViewById(R.id.rhy_empty)).getText().toString());
    }

    @Test
    public void offlineTheSavedGroupsAndVideosAreShownWithANetworkError() throws Exception {
        ActivityMain main = Parenting.main();
        VideoActivity online = open(main, groups(3), 0);
        // Opening a group online saves the groups and that group's videos for the offline part
        // below.
        Parenting.waitFor(() -> screen(online).equals("未播放 v1.mp4")); // online once: saved
        String server = System.getProperty("babyinpalm.server");
        // Points the app at a loopback port with no server, so every load fails and the saved data
        // must be shown.
        System.setProperty("babyinpalm.server", "http://127.0.0.1:1");
        try {
            // A fresh main screen with the tab pages reset, so they load again under the failing
            // address.
            main = Parenting.main();
            GridView grid = groups(3); // the saved groups, shown before the load ends
            Parenting.waitFor(() -> ShadowToast.shownToastCount() == 2); // the music and video pages' loads have ended
            assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
            // Cleared so the check below sees only VideoActivity's own toast.
            ShadowToast.reset();
            VideoActivity a = open(main, grid, 0);
            Parenting.waitFor(() -> screen(a).equals("未播放 v1.mp4")); // its own load has ended
            assertEquals(a.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
            // Five rows again (detail, three videos, end), all from the saved data.
            assertEquals(5, list(a).getCount());
        } finally {
            System.setProperty("babyinpalm.server", server);
        }
    }

    @Test
    public void aNewMainScreenShowsTheGroupsAgain() throws Exception {
        // Uses built() rather than main() to keep the controller, so this screen can be destroyed.
        ActivityController<ActivityMain> first = Parenting.built();
        groups(3);
        first.pause().stop().destroy(); // a logout, say; the tab pages stay in statics, as in one app process
        // Built directly, not through Parenting, so the statics are not reset and the first
        // screen's tab pages are reused.
        Robolectric.buildActivity(ActivityMain.class).setup();
        Parenting.pass(100);
        assertEquals("儿歌动画", ((VideoGroupData) groups(3).getAdapter().getItem(0)).getTitle());
    }
}
