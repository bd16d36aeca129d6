/*
 * Tests live camera viewing and camera settings against a SchoolServer started for the class.
 * logIn repeats the login screen's steps through LoginDao, so each test runs as a given user with
 * that user's data saved. Screens are opened from the main screen's entry and polled with
 * Backend.waitFor, and results are read from toasts, dialogs, grid adapters and the log lines
 * under the PlayerCallback tag. Tests that need different server answers run inside onServer,
 * which points the babyinpalm.server system property at a second server and then sets it back. No
 * @After closes screens here, and one test empties and refills the shared store's camera list.
 */
package com.sydefen.babyinpalm.directseeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.directseeding.activity.DirectSeedingActivity;
import com.sydefen.babyinpalm.directseeding.activity.DirectSeedingSetting;
import com.sydefen.babyinpalm.directseeding.activity.GetCameraActivity;
import com.sydefen.babyinpalm.directseeding.activity.adapter.CameraAdapter;
import com.sydefen.babyinpalm.directseeding.activity.entity.CameraInfo;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.userinfo.entity.School;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import schoolserver.SchoolServer;
import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DirectSeedingTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in as the login screen does, on the user's first school and role. */
    private static void logIn(String phone) throws Exception {
        // Clears the stored user first so that nothing from the previous test's login is carried
        // over.
        LoginDao.clearUser();
        LoginDao.login(phone, "12345678");
        String info = LoginDao.GetInfo();
        School school = LoginDao.getSchools(info).get(0);
        // Uses the first role that the info lists for that school, as the login screen does by
        // default.
        String role = LoginDao.getRols(school.getName(), info).get(0);
        // ChangeRole returns 0 on success; the saved user is only written after that.
        assertEquals(0, LoginDao.ChangeRole(school.getId(), role));
        LoginDao.saveUserAll(school, role, info);
    }

    /** The live screen as the main screen's entry starts it. */
    private static DirectSeedingActivity openFromMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.main_entry_directseeding).performClick();
        // Backend.next returns the intent the main screen started, which is checked before the
        // live screen is built from it.
        Intent intent = Backend.next(main);
        assertEquals(DirectSeedingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DirectSeedingActivity.class, intent).setup().get();
    }

    private static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        // Collects each camera's position text in adapter order, so the grid's order can be
        // compared as one string.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((CameraInfo) grid.getAdapter().getItem(i)).getPosition());
        }
        return out;
    }

    /** Runs the steps against a back end of their own, whose answers are changed as given; then the usual one again. */
    private static void onServer(SchoolServer other, Callable<Void> steps) throws Exception {
        // The current address is saved so that the finally block can set it back even if the steps
        // throw.
        String online = System.getProperty("babyinpalm.server");
        System.setProperty("babyinpalm.server", other.url());
        try {
            steps.call();
        } finally {
            System.setProperty("babyinpalm.server", online);
            // The second server is stopped after the property is set back, so the later tests use
            // the shared one.
            other.stop();
        }
    }

    /** The latest line that the player's callback logged. */
    private static String lastPlayerReport() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlayerCallback");
        // An empty string when nothing is logged keeps endsWith checks false, so polling goes on.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void parentWatchesEachOfTheClassCameras() throws Exception {
        logIn("13800000001");
        final DirectSeedingActivity activity = openFromMain();
        final GridView grid = (GridView) activity.findViewById(R.id.ds_gv);
        final TextView name = (TextView) activity.findViewById(R.id.ds_classname);
        // The vendor's cloud knows the first camera: its position shows, and its player plays it.
        Backend.waitFor(() -> grid.getAdapter() != null && "大一班教室".equals(name.getText().toString()));
        assertEquals("[大一班教室, 大一班午睡室]", titles(grid).toString());
        // The camera list is cached in preferences under camerainfo and includes the second
        // camera's serial.
        assertTrue(BabyInPalmApplication.preferences.getString("camerainfo", "").contains("360C00000002"));
        // The settings button stays hidden for a parent.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_2_u).getVisibility());
        activity.findViewById(R.id.ds_play).performClick();
        // Playing is confirmed by the callback's log line ending with the first camera's serial.
        Backend.waitFor(() -> lastPlayerReport().endsWith("Playing msg: sn:360C00000001"));
        // Choosing another camera replaces the player with one for that camera.
        shadowOf(grid).performItemClick(1);
        // Also waits for the loading dialog to close before pressing play for the second camera.
        Backend.waitFor(() -> "大一班午睡室".equals(name.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.ds_play).performClick();
        Backend.waitFor(() -> lastPlayerReport().endsWith("sn:360C00000002"));
        // No toast at all means neither camera reported an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachRowShowsItsOwnCameraAndSchool() throws Exception {
        logIn("13800000001");
        final DirectSeedingActivity activity = openFromMain();
        final GridView grid = (GridView) activity.findViewById(R.id.ds_gv);
        // Waits until the first camera's thumbnail has loaded, so the school id and the row states
        // below are final.
        Backend.waitFor(() -> grid.getAdapter() != null && ((CameraInfo) grid.getAdapter().getItem(0)).getThumbnail() != null);
        assertEquals("s1", ((CameraInfo) grid.getAdapter().getItem(0)).getSchool_id());
        // The first camera has its picture; the grid reuses its row for the second, which has none yet.
        CameraAdapter adapter = (CameraAdapter) grid.getAdapter();
        View row = adapter.getView(0, null, grid);
        assertEquals(View.GONE, row.findViewById(R.id.camera_img2).getVisibility());
        // Passing the first row back as the reused view for position 1 checks that the adapter
        // sets camera_img2's visibility for each position and does not keep the state from
        // position 0.
        row = adapter.getView(1, row, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.camera_img2).getVisibility());
    }

    @Test
    public void anotherCameraPlaysAfterOneTheCloudDoesNotKnow() throws Exception {
        // The vendor's cloud does not know the first camera (not bound to it yet); it knows the second.
        SchoolServer other = SchoolServer.start(0);
        // The first serial gets errorCode 0 with an empty snData; any other serial gets a map
        // keyed by that serial with a thumbnail URL, so the second camera's entry points to its
        // own camera picture.
        other.open("/camera/info", r -> SchoolServer.map("errorCode", 0, "snData", "360C00000001".equals(r.get("sn"))
                ? SchoolServer.map() : SchoolServer.map(r.get("sn"), SchoolServer.map("thumbnail", SchoolServer.url("pic/camera-" + r.get("sn") + ".png")))));
        onServer(other, () -> {
            logIn("13800000001");
            final DirectSeedingActivity activity = openFromMain();
            final GridView grid = (GridView) activity.findViewById(R.id.ds_gv);
            // The unknown first camera is reported with the video_error toast once the grid has
            // loaded.
            Backend.waitFor(() -> grid.getAdapter() != null && activity.getString(R.string.video_error).equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(grid).performItemClick(1);
            final TextView name = (TextView) activity.findViewById(R.id.ds_classname);
            Backend.waitFor(() -> "大一班午睡室".equals(name.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing());
            activity.findViewById(R.id.ds_play).performClick();
            Backend.waitFor(() -> lastPlayerReport().endsWith("Playing msg: sn:360C00000002"));
            return null;
        });
    }

    @Test
    public void anIncompleteCameraLoginIsAServerError() throws Exception {
        SchoolServer other = SchoolServer.start(0);
        // The login endpoint answers with only the basic OK fields, which the screen treats as a
        // server error and so leaves play not clickable.
        other.open("/app/camera/login", r -> SchoolServer.ok());
        onServer(other, () -> {
            logIn("13800000001");
            final DirectSeedingActivity activity = openFromMain();
            Backend.waitFor(() -> activity.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.findViewById(R.id.ds_play).isClickable());
            return null;
        });
    }

    @Test
    public void usersWithoutCamerasAreRefused() throws Exception {
        // A parent whose class has no camera has no right to watch.
        logIn("13800000006");
        final DirectSeedingActivity parent = openFromMain();
        Backend.waitFor(() -> parent.getString(R.string.no_root).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(parent.findViewById(R.id.ds_play).isClickable());
        // A school without any camera has not opened the video.
        List<Store.Camera> cameras = new ArrayList<>(server.store.cameras);
        server.store.cameras.clear();
        try {
            logIn("13800000003");
            // Removes the cached camera list, so the screen cannot reuse one saved by an earlier
            // login.
            BabyInPalmApplication.editor.remove("camerainfo").commit();
            final DirectSeedingActivity principal = openFromMain();
            Backend.waitFor(() -> principal.getString(R.string.no_open_video).equals(ShadowToast.getTextOfLatestToast()));
            // With no cameras the grid never gets an adapter.
            assertNull(((GridView) principal.findViewById(R.id.ds_gv)).getAdapter());
        } finally {
            server.store.cameras.addAll(cameras);
        }
    }

    @Test
    public void principalChangesEachCamerasSettings() throws Exception {
        logIn("13800000003");
        final DirectSeedingActivity live = openFromMain();
        final GridView liveGrid = (GridView) live.findViewById(R.id.ds_gv);
        // The principal sees all 3 cameras and the settings button.
        Backend.waitFor(() -> liveGrid.getAdapter() != null && liveGrid.getAdapter().getCount() == 3);
        TextView settingsButton = (TextView) live.findViewById(R.id.edit_2_u);
        assertEquals(View.VISIBLE, settingsButton.getVisibility());
        settingsButton.performClick();
        Intent intent = Backend.next(live);
        final DirectSeedingSetting settings = Robolectric.buildActivity(DirectSeedingSetting.class, intent).setup().get();
        final SwitchCompat mute = (SwitchCompat) settings.findViewById(R.id.ds_mute);
        final TextView sound = (TextView) settings.findViewById(R.id.ds_pd_text);
        // Waits for the first camera's volume of 50% and for the progress dialog to close.
        Backend.waitFor(() -> "50%".equals(sound.getText().toString()) && !settings.pd.isShowing());
        // Mute the first camera; the second keeps its own setting, and the first still has its own afterwards.
        mute.setChecked(true);
        // Idling the main looper lets the change be posted and the waiting dialog appear; the wait
        // after it then covers the camera's answer.
        shadowOf(Looper.getMainLooper()).idle(); // the waiting dialog shows until the camera has taken the change
        Backend.waitFor(() -> !settings.pd.isShowing());
        GridView grid = (GridView) settings.findViewById(R.id.ds_selecct);
        shadowOf(grid).performItemClick(1);
        // Selecting the second camera loads its own settings, which are unmuted.
        Backend.waitFor(() -> !mute.isChecked() && !settings.pd.isShowing());
        shadowOf(grid).performItemClick(0);
        Backend.waitFor(() -> mute.isChecked() && !settings.pd.isShowing());
        // The grid marks the chosen camera by setting its thumbnail field to "select".
        assertEquals("select", ((CameraInfo) grid.getAdapter().getItem(0)).getThumbnail());
        // The upgrade row asks the vendor's cloud for the chosen camera: the first has the newest firmware, the second
        // upgrades once.
        settings.findViewById(R.id.ds_upgrade).performClick();
        Backend.waitFor(() -> "已是最新固件".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(grid).performItemClick(1);
        Backend.waitFor(() -> !settings.pd.isShowing());
        settings.findViewById(R.id.ds_upgrade).performClick();
        Backend.waitFor(() -> "已开始升级到最新固件".equals(ShadowToast.getTextOfLatestToast()));
        // Toasts are cleared so that the next wait needs a new toast, not the one shown earlier
        // for the first camera.
        ShadowToast.reset();
        // The second camera's upgrade happens only once: a second request reports that it already
        // has the newest firmware.
        settings.findViewById(R.id.ds_upgrade).performClick();
        Backend.waitFor(() -> "已是最新固件".equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.ds_open_camrea).performClick();
        // The row for adding a camera starts GetCameraActivity.
        assertEquals(GetCameraActivity.class.getName(), Backend.next(settings).getComponent().getClassName());
    }

    @Test
    public void settingsWithoutCamerasSaySo() {
        // Opened with no camera list at all, the settings screen only shows a toast.
        Robolectric.buildActivity(DirectSeedingSetting.class).setup();
        assertEquals("没有可用的摄像机设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationWritesTheWifiAsSound() {
        GetCameraActivity activity = Robolectric.buildActivity(GetCameraActivity.class).setup().get();
        // The sound file is written to the activity's cache directory under this name.
        File wav = new File(activity.getCacheDir(), "hswar.wav");
        ((EditText) activity.findViewById(R.id.ssid)).setText(" ");
        activity.findViewById(R.id.send_wav).performClick();
        assertEquals("ssidString不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(wav.exists());
        ((EditText) activity.findViewById(R.id.ssid)).setText("school-wifi");
        ((EditText) activity.findViewById(R.id.psd)).setText("pass1234");
        // The host's media player plays a file it is told about: this one, for 0.5 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        activity.findViewById(R.id.send_wav).performClick();
        // A valid network name and password write the file and show a dialog while it plays.
        assertTrue(wav.exists());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Once played, the file is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(wav.exists());
    }
}
