/*
 * Drives the music part of the parenting page against a local SchoolServer that is started once
 * for the whole class. Grids for each music type are loaded from the server and saved to the
 * database. Group screens start MusicPlayService, which plays the server's media files, and the
 * play, next, previous, mode and seek controls are checked through the MediaPlayer shadow. Before
 * each test the static play mode and status are reset and MediaDevice is installed. After each
 * test the code waits for pending fetches and player loading to finish before destroying the
 * service, so no late answer reaches the next test.
 */
package com.sydefen.babyinpalm.yuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.IDLE;
import static org.robolectric.shadows.ShadowMediaPlayer.State.INITIALIZED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PREPARING;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.MediaDevice;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.yuerpage.fragment.MusicFragment;
import com.sydefen.babyinpalm.music.activity.MusicListDetailActivity;
import com.sydefen.babyinpalm.music.entity.MusicListData;
import com.sydefen.babyinpalm.music.fragment.MusicPlayFragment;
import com.sydefen.babyinpalm.music.service.MusicPlayService;
import com.sydefen.babyinpalm.music.util.GetMusicDataUtil;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Shared by all tests. Its files map holds the media the player fetches; one test removes an
     * entry and puts it back.
     */
    private static SchoolServer server;
    /**
     * JUnit makes a new instance for each test, so this stays null unless the test opened a group;
     * stopService relies on that to skip teardown.
     */
    private ServiceController<MusicPlayService> service;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshStart() {
        MediaDevice.install();
        // These statics outlive a test, so they are set back to queue order and stopped. Otherwise
        // a mode chosen in one test would change which song follows in the next.
        MusicListDetailActivity.MUSIC_PLAY_MODE = MusicListDetailActivity.QUEUE;
        MusicListDetailActivity.MUSIC_STAUTS = MusicListDetailActivity.STOP;
    }

    @After
    public void stopService() throws Exception {
        Backend.settle();
        if (service != null) {
            // a song still being fetched or prepared would answer in the next test, to a service already gone
            for (int i = 0; i < 200 && (Backend.busy() || EnumSet.of(IDLE, INITIALIZED, PREPARING).contains(shadowOf(player()).getState())); i++) {
                Parenting.pass(50);
                Thread.sleep(50);
            }
            service.destroy();
            Parenting.pass(1100); // the service lets its player and timer go a second later
        }
    }

    /** The grid of one music type on the parenting tab, once it has loaded. */
    private static GridView grid(int type) throws Exception {
        MusicFragment page = MusicFragment.getInstance();
        // Type 0 is the tab shown first, so only other types need a tab switch, and that switch
        // happens only after the pending load has settled.
        if (type != 0) {
            Backend.settle(); // the first tab's load ends first: two loads at once share one list and close each other's database
            Parenting.tab(page, type);
        }
        // viewList is a private field read by reflection; its pages are indexed by type, matching
        // the tab positions used by the tests.
        List<View> pages = ReflectionHelpers.getField(page, "viewList");
        GridView grid = (GridView) pages.get(type).findViewById(R.id.music_list_gridview);
        // The adapter appears only when that type's load has ended. The activity must also still
        // be alive, or a late result could be read from a dead screen.
        Parenting.waitFor(() -> grid.getAdapter() != null && !page.getActivity().isFinishing());
        return grid;
    }

    private static String title(GridView grid, int position) {
        return ((MusicListData) grid.getAdapter().getItem(position)).title;
    }

    /** Taps a group of the grid and opens its screen with the intent the app sends, the service started too. */
    private ActivityController<MusicListDetailActivity> open(ActivityMain main, GridView grid, int position) {
        // Robolectric does not start activities by itself, so the intent the tap sent is taken
        // from Backend.next and used to build the screen.
        Parenting.tapRow(grid, position);
        Intent intent = Backend.next(main);
        ActivityController<MusicListDetailActivity> screen = Robolectric.buildActivity(MusicListDetailActivity.class, intent).setup();
        // The screen asks for the service during setup, so the service is started right after,
        // before any song can play.
        startService(screen.get());
        return screen;
    }

    /** Starts the service that the screen asks for, as the system does. */
    private void startService(MusicListDetailActivity screen) {
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the started intent with no flags and start id 1, as a first
        // system start would.
        service = Robolectric.buildService(MusicPlayService.class, started).create().startCommand(0, 1);
    }

    private MediaPlayer player() {
        // Reads the service's private mediaPlayer; startService must have run in this test, or
        // service is null.
        return ReflectionHelpers.getField(service.get(), "mediaPlayer");
    }

    private boolean plays(String file) {
        // A song counts only while it is playing and its data source equals this server's url plus
        // the relative file path. A song from another server, or one that is paused, fails the
        // check.
        return player().isPlaying() && shadowOf(player()).getDataSource().equals(DataSource.toDataSource(server.url() + "/" + file));
    }

    private static String text(MusicListDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A text of the bottom bar (the rows and the player screen have views of the same ids). */
    private static String bar(MusicListDetailActivity a, int id) {
        return ((TextView) a.findViewById(R.id.clickLayout).findViewById(id)).getText().toString();
    }

    private static String row(MusicListDetailActivity a, int position) {
        Parenting.pass(50);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which is why
        // time is passed first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.song_name)).getText()
                + (row.findViewById(R.id.on_gif).getVisibility() == View.VISIBLE ? " ♪" : "");
    }

    /** Seeks the player screen's bar close to the end of the song, as a person drags it. */
    private void seekNearEnd(MusicListDetailActivity a) throws Exception {
        Parenting.waitFor(() -> MusicListDetailActivity.totalPosition > 0); // the service's first progress report
        // Seeks just after a report, and the service seeks at once: the next report, a second away, cannot bring back a
        // position from before the seek.
        int before = MusicListDetailActivity.currentPosition;
        Parenting.waitFor(() -> MusicListDetailActivity.currentPosition != before);
        SeekBar bar = (SeekBar) a.findViewById(R.id.frame_layout).findViewById(R.id.seekBar);
        // Sets the bar 300 below the reported total: with a total of 5000 it lands on 4700, so the
        // song ends soon after.
        bar.setProgress(MusicListDetailActivity.totalPosition - 300);
        // Calling the stop-tracking callback by hand imitates lifting the finger after a drag; the
        // seek is expected to take effect from this call.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Parenting.pass(0);
        Parenting.waitFor(() -> "正在播放中".equals(MusicListDetailActivity.statusText)); // seek finished
    }

    @Test
    public void groupsOfEachTypeComeFromTheServerAndAreKept() throws Exception {
        ActivityMain main = Parenting.main();
        GridView songs = grid(0);
        // The server's first type has two groups, and the first of them is 宝宝儿歌精选.
        assertEquals(2, songs.getCount());
        assertEquals("宝宝儿歌精选", title(songs, 0));
        Parenting.pass(100);
        assertEquals(View.GONE, songs.getChildAt(1).findViewById(R.id.musicDetail).getVisibility()); // 摇篮曲 has no detail
        GridView classics = grid(1);
        assertEquals(1, classics.getCount());
        assertEquals("三字经", title(classics, 0));
        // Loading the second type must leave the first grid's own list untouched.
        assertEquals(2, songs.getCount()); // the first type keeps its own groups
        Cursor rows = BabyInPalmApplication.getDbHelper().getReadableDatabase()
                .rawQuery("select count(*) from music where music_group_id in (select id from music_group where music_type=?)", new String[]{"儿歌"});
        rows.moveToFirst();
        // Four songs of the 儿歌 groups were saved: three in 宝宝儿歌精选, as the 3首 count elsewhere
        // shows, and one in 摇篮曲.
        assertEquals(4, rows.getInt(0));
        rows.close();
    }

    @Test
    public void offlineTheSavedGroupsAreShownWithANetworkError() throws Exception {
        ActivityMain first = Parenting.main();
        grid(0); // online once: saved
        first.finish();
        String online = System.getProperty("babyinpalm.server");
        // Nothing is expected to listen on port 1 of the local host, so every request fails as a
        // network error.
        System.setProperty("babyinpalm.server", "http://127.0.0.1:1");
        try {
            ActivityMain main = Parenting.main();
            GridView songs = grid(0);
            assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
            // The two groups saved by the online run are shown from the database, together with
            // the network error toast.
            assertEquals(2, songs.getCount());
            Parenting.tapRow(songs, 0);
            MusicListData group = (MusicListData) Backend.next(main).getSerializableExtra("musics");
            assertEquals("宝宝儿歌精选", group.title);
            // The saved group's songs also come from the database, all three of them, inside the
            // intent's serialized extra.
            assertEquals(3, group.musicDatas.size());
        } finally {
            System.setProperty("babyinpalm.server", online);
        }
    }

    @Test
    public void aGroupPlaysItsFirstSongAndThePlayerAnswersTheButtons() throws Exception {
        ActivityMain main = Parenting.main();
        MusicListDetailActivity a = open(main, grid(0), 0).get();
        assertEquals("宝宝儿歌精选", text(a, R.id.music_list_title));
        assertEquals("3首", text(a, R.id.song_num));
        Parenting.pass(1300); // the first song is chosen a second after the screen opens
        // Both the player's state and the screen's static status must show play before the texts
        // are checked.
        Parenting.waitFor(() -> plays("media/s11.wav") && MusicListDetailActivity.MUSIC_STAUTS == MusicListDetailActivity.PLAY);
        assertEquals("正在播放中", text(a, R.id.music_status_text));
        assertEquals("小星星 ♪", row(a, 0));
        assertEquals("拔萝卜", row(a, 2)); // the ".mp3" of the name is not shown

        // music_status toggles between pause and resume. The resume text differs from the
        // first-play text, as the asserts show.
        a.findViewById(R.id.music_status).performClick();
        Parenting.waitFor(() -> !player().isPlaying());
        assertEquals("暂停音乐", text(a, R.id.music_status_text));
        assertEquals("小星星", row(a, 0));
        a.findViewById(R.id.music_status).performClick();
        Parenting.waitFor(() -> plays("media/s11.wav"));
        assertEquals("正在播放音乐", text(a, R.id.music_status_text));

        a.findViewById(R.id.next_song).performClick();
        Parenting.pass(300);
        Parenting.waitFor(() -> plays("media/s12.wav") && MusicListDetailActivity.MUSIC_STAUTS == MusicListDetailActivity.PLAY);
        assertEquals("两只老虎", bar(a, R.id.song_name));
        assertEquals("两只老虎 ♪", row(a, 1));

        // Each tap moves the mode through queue, random and single loop. Single loop also sets
        // looping on the player, and the mode image advances the same cycle back to queue,
        // clearing looping.
        a.findViewById(R.id.play_mode_text).performClick();
        assertEquals("随机播放", text(a, R.id.play_mode_text));
        a.findViewById(R.id.play_mode_text).performClick();
        assertEquals("单曲循环", text(a, R.id.play_mode_text));
        Parenting.waitFor(() -> player().isLooping());
        a.findViewById(R.id.play_mode_img).performClick();
        assertEquals("顺序播放", text(a, R.id.play_mode_text));
        Parenting.waitFor(() -> !player().isLooping());
    }

    @Test
    public void inQueueTheNextSongFollowsAndAfterTheLastItStopsOnTheFirst() throws Exception {
        ActivityMain main = Parenting.main();
        MusicListDetailActivity a = open(main, grid(1), 0).get(); // 三字经: two songs
        Parenting.pass(1300);
        Parenting.waitFor(() -> plays("media/s31.wav") && MusicListDetailActivity.MUSIC_STAUTS == MusicListDetailActivity.PLAY);
        // Seeking near the end lets the song finish, and in queue mode the group's next song
        // starts.
        seekNearEnd(a);
        Parenting.pass(400);
        Parenting.pass(300);
        Parenting.waitFor(() -> plays("media/s32.wav") && MusicListDetailActivity.MUSIC_STAUTS == MusicListDetailActivity.PLAY);
        assertEquals("三字经（二） ♪", row(a, 1));
        seekNearEnd(a);
        Parenting.pass(400);
        // After the last song ends, the screen stops on the first song without playing it. The
        // status is STOP, the bar shows the first title, and no row is marked.
        Parenting.waitFor(() -> MusicListDetailActivity.MUSIC_STAUTS == MusicListDetailActivity.STOP && !player().isPlaying()
                && "三字经（一）".equals(bar(a, R.id.song_name)));
        assertEquals("三字经（一）", row(a, 0));
        assertEquals("", text(a, R.id.music_status_text));
    }

    @Test
    public void thePlayerScreenSharesGoesBackAndIsHiddenByBack() throws Exception {
        ActivityMain main = Parenting.main();
        ActivityController<MusicListDetailActivity> screen = open(main, grid(0), 0);
        Bundle state = new Bundle(); // turned before the first song is chosen: the screen is made anew from its state
        screen.saveInstanceState(state).pause().stop().destroy();
        // The old service goes too, so startService can build a fresh one for the rebuilt screen
        // without two services sharing the field.
        service.destroy();
        // setup(state) hands the saved bundle to the new screen, which is built from the same
        // intent.
        MusicListDetailActivity a = Robolectric.buildActivity(MusicListDetailActivity.class, screen.getIntent()).setup(state).get();
        startService(a);
        Parenting.pass(1300);
        Parenting.waitFor(() -> MusicListDetailActivity.MUSIC_STAUTS == MusicListDetailActivity.PLAY);
        // Tapping the bottom bar shows the player screen, which is a fragment looked up by its
        // tag.
        a.findViewById(R.id.clickLayout).performClick();
        Parenting.pass(400);
        MusicPlayFragment player = (MusicPlayFragment) a.getFragmentManager().findFragmentByTag("MusicPlayFragment");
        assertFalse(player.isHidden());
        assertEquals("小星星", ((TextView) player.getView().findViewById(R.id.song_name)).getText().toString());
        player.getView().findViewById(R.id.share_music).performClick();
        Parenting.pass(100);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
        player.getView().findViewById(R.id.pre_button).performClick(); // from the first song back to the last
        Parenting.pass(300);
        Parenting.waitFor(() -> plays("media/s13.wav"));
        assertEquals("拔萝卜", ((TextView) player.getView().findViewById(R.id.song_name)).getText().toString());
        // Back only hides the player fragment; the activity keeps running.
        a.onBackPressed();
        assertTrue(player.isHidden());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aReplyMissingAFieldKeepsTheSavedGroups() throws Exception {
        ActivityMain first = Parenting.main();
        grid(0); // online once: saved
        first.finish();
        SchoolServer other = SchoolServer.start(0); // its groups lack their detail, picture and songs
        // The reply's only group carries just an id and a name.
        other.open("/app/music", r -> SchoolServer.ok(SchoolServer.map("groups", Collections.singletonList(SchoolServer.map("id", "m9", "name", "新歌")))));
        String online = System.getProperty("babyinpalm.server");
        System.setProperty("babyinpalm.server", other.url());
        try {
            ActivityMain main = Parenting.main();
            GridView songs = grid(0);
            assertEquals(main.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
            assertEquals(2, songs.getCount());
            assertEquals("宝宝儿歌精选", title(songs, 0));
            // getData returns -2 for this reply and leaves its static list at the two saved groups
            // instead of replacing it.
            assertEquals(-2, GetMusicDataUtil.getData("儿歌"));
            assertEquals(2, GetMusicDataUtil.musicListDatas.size());
        } finally {
            System.setProperty("babyinpalm.server", online);
            other.stop();
        }
    }

    @Test
    public void inRandomASongDrawnAgainPlaysAgain() throws Exception {
        ActivityMain main = Parenting.main();
        // In random mode the draw can only pick this one song.
        MusicListDetailActivity a = open(main, grid(0), 1).get(); // 摇篮曲: one song, so the draw is always it
        Parenting.pass(1300);
        Parenting.waitFor(() -> plays("media/s21.wav") && MusicListDetailActivity.MUSIC_STAUTS == MusicListDetailActivity.PLAY);
        a.findViewById(R.id.play_mode_text).performClick();
        assertEquals("随机播放", text(a, R.id.play_mode_text));
        seekNearEnd(a);
        Parenting.pass(400);
        Parenting.pass(300);
        Parenting.waitFor(() -> plays("media/s21.wav") && MusicListDetailActivity.MUSIC_STAUTS == MusicListDetailActivity.PLAY
                && player().getCurrentPosition() < 1000);
        assertEquals("摇篮曲 ♪", row(a, 0));
    }

    @Test
    public void tapsBeforeTheFirstSongIsChosenWaitForIt() throws Exception {
        ActivityMain main = Parenting.main();
        MusicListDetailActivity a = open(main, grid(0), 0).get();
        a.findViewById(R.id.music_status).performClick(); // the first song is chosen a second after the screen opens
        // Opening the player screen, sharing and going back a song all happen before the first
        // song is chosen. The check that follows is that the first song still starts normally
        // afterwards.
        a.findViewById(R.id.clickLayout).performClick();
        Parenting.pass(100);
        MusicPlayFragment player = (MusicPlayFragment) a.getFragmentManager().findFragmentByTag("MusicPlayFragment");
        player.getView().findViewById(R.id.share_music).performClick();
        player.getView().findViewById(R.id.pre_button).performClick();
        Parenting.pass(1200);
        Parenting.waitFor(() -> plays("media/s11.wav") && MusicListDetailActivity.MUSIC_STAUTS == MusicListDetailActivity.PLAY);
    }

    @Test
    public void aGroupWithoutSongsTakesTheButtons() throws Exception {
        ActivityMain main = Parenting.main();
        MusicListDetailActivity a = open(main, grid(4), 0).get(); // ABC 歌: no songs yet
        Parenting.pass(1300);
        assertEquals("0首", text(a, R.id.song_num));
        // With no songs, next and play leave the static status at STOP and start nothing.
        a.findViewById(R.id.next_song).performClick();
        a.findViewById(R.id.music_status).performClick();
        assertEquals(MusicListDetailActivity.STOP, MusicListDetailActivity.MUSIC_STAUTS);
    }

    @Test
    public void aSongTheServerDoesNotHaveStopsWithALoadingNote() throws Exception {
        // The server is shared by all tests, so the removed file is put back in finally whatever
        // the outcome.
        byte[] song = server.files.remove("media/s11.wav");
        try {
            ActivityMain main = Parenting.main();
            MusicListDetailActivity a = open(main, grid(0), 0).get();
            Parenting.pass(1300);
            // Instead of playing, the screen stays stopped with the loading note, and the first
            // row shows no marker.
            Parenting.waitFor(() -> "网络数据加载中请稍等".equals(text(a, R.id.music_status_text)));
            assertEquals(MusicListDetailActivity.STOP, MusicListDetailActivity.MUSIC_STAUTS);
            assertEquals("小星星", row(a, 0));
        } finally {
            server.files.put("media/s11.wav", song);
        }
    }

    @Test
    public void aTypeFetchedWhileAnotherTabIsShownFillsItsOwnPage() throws Exception {
        Parenting.main();
        GridView songs = grid(0);
        MusicFragment page = MusicFragment.getInstance();
        TabLayout tabs = (TabLayout) page.getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select(); // 国学 starts loading
        tabs.getTabAt(0).select(); // back to the loaded 儿歌 before it has come
        List<View> pages = ReflectionHelpers.getField(page, "viewList");
        GridView classics = (GridView) pages.get(1).findViewById(R.id.music_list_gridview);
        // The late reply for type 1 must fill page 1, even though tab 0 is the one showing when it
        // arrives.
        Parenting.waitFor(() -> classics.getAdapter() != null);
        assertEquals("三字经", title(classics, 0));
        assertEquals(2, songs.getCount());
        assertEquals("宝宝儿歌精选", title(songs, 0));
    }

    @Test
    public void closingTheMainScreenWhileATypeLoadsDropsTheLoad() throws Exception {
        // built() gives the controller, so the main screen can be destroyed while a load is still
        // under way.
        ActivityController<ActivityMain> main = Parenting.built();
        grid(0);
        ((TabLayout) MusicFragment.getInstance().getView().findViewById(R.id.tabLayout)).getTabAt(1).select(); // 国学 starts loading
        main.pause().stop().destroy();
        Thread.sleep(1000); // its answer comes after the page has gone
        Parenting.pass(100);
        // A null view shows that the late answer did not bring back or fill the fragment after the
        // main screen was destroyed.
        assertEquals(null, MusicFragment.getInstance().getView());
    }
}
