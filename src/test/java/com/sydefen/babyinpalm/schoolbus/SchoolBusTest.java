/*
 * Drives the school bus map and bus list screens under Robolectric against a stub server started
 * once for the class. Before each test the server's bus progress and the static bus data cached in
 * SchoolBusDao are reset and a parent logs in, so no test sees positions or buses loaded by an
 * earlier one. Map screens are opened through the main screen's entry and recorded in maps, and
 * each is paused, stopped and destroyed after its test so its periodic poll ends. The poll is
 * advanced by idling the main looper 15 seconds at a time, and each position served moves the
 * single bus marker along its route.
 */
package com.sydefen.babyinpalm.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.ideaView.WarningDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.schoolbus.activity.SchoolBusActivity;
import com.sydefen.babyinpalm.schoolbus.activity.SchoolBusListActivity;
import com.sydefen.babyinpalm.schoolbus.dao.SchoolBusDao;
import com.sydefen.babyinpalm.userinfo.entity.School;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import schoolserver.SchoolServer;
import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SchoolBusTest {
    private static SchoolServer server;
    /**
     * Controllers of every map screen a test opened; closeMaps tears them down and empties the
     * list for the next test.
     */
    private final List<ActivityController<SchoolBusActivity>> maps = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Every test starts with the buses at the start of their routes and the app holding no bus data, as a fresh start. */
    @Before
    public void parentLoggedIn() throws Exception {
        for (Store.Bus bus : server.store.buses) {
            // reported counts the positions the server has handed out for the bus; the poll test
            // expects 2 after two polls, so zero puts every bus back at the first position of its
            // route.
            bus.reported = 0;
        }
        server.store.busPositions.clear();
        // These static fields outlive any one activity within the test run, so they are nulled
        // here rather than left to a new screen.
        SchoolBusDao.busInfos = null;
        SchoolBusDao.morningPositions = null;
        SchoolBusDao.afternoonPositions = null;
        logIn("13800000001", "阳光幼儿园", "家长");
    }

    /** Logs in and chooses the school and role, as the login screen does. */
    private static void logIn(String phone, String schoolName, String role) throws Exception {
        // login returns 0 on success; every account used by these tests shares this password.
        assertEquals(0, LoginDao.login(phone, "12345678"));
        String info = LoginDao.GetInfo();
        // getSchool picks the school by name out of the info string, and saveUserAll keeps school,
        // role and info for the screens to read later.
        School school = LoginDao.getSchool(schoolName, info);
        assertEquals(0, LoginDao.ChangeRole(school.getId(), role));
        LoginDao.saveUserAll(school, role, info);
    }

    /** The map screens are closed after each test, so that no poll of theirs is left running. */
    @After
    public void closeMaps() {
        for (ActivityController<SchoolBusActivity> map : maps) {
            // Taking each screen through pause, stop and destroy is what lets it cancel its poll
            // before the next test starts.
            map.pause().stop().destroy();
        }
        maps.clear();
    }

    private ActivityController<SchoolBusActivity> openMap() throws Exception {
        // The map is reached through the main screen's school bus entry, so its intent carries
        // whatever extras that entry adds.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.main_entry_school_bus).performClick();
        // Backend.next gives the intent the click started; its class is checked before the map is
        // built from it.
        Intent intent = Backend.next(main);
        assertEquals(SchoolBusActivity.class.getName(), intent.getComponent().getClassName());
        maps.add(Robolectric.buildActivity(SchoolBusActivity.class, intent).setup());
        return maps.get(maps.size() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Marker> markers(Activity activity) {
        // getMapScreenMarkers lists the markers the screen placed on its map view.
        return ((MapView) activity.findViewById(R.id.map_view)).getMap().getMapScreenMarkers();
    }

    /** The one marker on the map stands on the given point. */
    private static boolean busAt(Activity activity, double lat, double lng) {
        List<Marker> markers = markers(activity);
        // No marker or several markers count as not there yet, so a waitFor on this keeps polling
        // until exactly one is drawn.
        if (markers.size() != 1) {
            return false;
        }
        LatLng at = markers.get(0).getPosition();
        // Coordinates are compared exactly, not within a tolerance.
        return at.latitude == lat && at.longitude == lng;
    }

    private static void waitPoll() {
        // Each call lets one poll fall due, moving the bus one position on in the tests below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    @Test
    public void entryShowsTheFirstBusAndDialsItsTeacher() throws Exception {
        final SchoolBusActivity map = openMap().get();
        Backend.waitFor(() -> "1号校车".equals(text(map, R.id.bus_name)));
        assertEquals("鄂A·12345", text(map, R.id.bus_number));
        map.findViewById(R.id.bus_phone).performClick();
        // The phone button asks first with a WarningDialog; only its OK button starts the dial.
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.warning_ok).performClick();
        // The dial intent carries the number of the teacher on the first bus.
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
    }

    @Test
    public void markerFollowsThePositionsAsThePollGoesOnAndStopsWhenHidden() throws Exception {
        ActivityController<SchoolBusActivity> controller = openMap();
        final SchoolBusActivity map = controller.get();
        // The first position, drawn as soon as the map has loaded.
        Backend.waitFor(() -> busAt(map, 30.5056, 114.3022));
        assertEquals("当前路线", text(map, R.id.rout_tip));

        waitPoll();
        Backend.waitFor(() -> busAt(map, 30.5068, 114.3047));
        // localPolyline is read by reflection and holds 4 points once the second position is
        // drawn.
        Polyline route = ReflectionHelpers.getField(map, "localPolyline");
        assertEquals(4, route.getPoints().size());

        // Paused and stopped, the screen must not poll: after another 15 s, 300 ms of real time
        // for any request already under way and an idle, the server has still handed out only 2
        // positions.
        controller.pause().stop();
        waitPoll();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.store.buses.get(0).reported);
        // Coming back resumes the poll, and the third position is drawn.
        controller.restart().start().resume();
        Backend.waitFor(() -> busAt(map, 30.5081, 114.3071));
    }

    @Test
    public void eachNewPositionKeepsTheMapAtStreetLevel() throws Exception {
        final SchoolBusActivity map = openMap().get();
        AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        Backend.waitFor(() -> busAt(map, 30.5056, 114.3022));
        // zoom is read from the map object by reflection; it must still be 15 after the marker
        // moves, so a new position does not change the zoom level.
        assertEquals(15f, ReflectionHelpers.<Float>getField(aMap, "zoom"), 0f);
        waitPoll();
        Backend.waitFor(() -> busAt(map, 30.5068, 114.3047));
        assertEquals(15f, ReflectionHelpers.<Float>getField(aMap, "zoom"), 0f);
    }

    @Test
    public void anExpiredSessionIsNotTakenForASchoolWithoutBuses() throws Exception {
        // Dropping all server sessions makes the saved token invalid, and the screen is built
        // without the main screen's intent.
        server.sessions.clear();
        maps.add(Robolectric.buildActivity(SchoolBusActivity.class).setup());
        final SchoolBusActivity map = maps.get(0).get();
        // The failure must end in the server error toast, not in the no-bus WarningDialog, and the
        // screen must stay open.
        Backend.waitFor(() -> map.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertFalse(map.isFinishing());
    }

    @Test
    public void listPicksAnotherBusAndItsFooterDoesNothing() throws Exception {
        final SchoolBusActivity map = openMap().get();
        Backend.waitFor(() -> busAt(map, 30.5056, 114.3022));
        map.findViewById(R.id.edit_2_u).performClick();
        Intent intent = Backend.next(map);
        assertEquals(SchoolBusListActivity.class.getName(), intent.getComponent().getClassName());
        SchoolBusListActivity list = Robolectric.buildActivity(SchoolBusListActivity.class, intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.rhy_listview);
        // The list shows 3 rows, and row 2 is the footer, so tapping it must leave the list open.
        assertEquals(3, rows.getCount());

        shadowOf(rows).performItemClick(2);
        assertFalse(list.isFinishing());
        // Row 1 picks the second bus: the list finishes with RESULT_OK and a result intent that
        // names it.
        shadowOf(rows).performItemClick(1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // The list's result is handed back by hand because the two screens were built separately;
        // the map then shows the second bus at its first position.
        shadowOf(map).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("2号校车", text(map, R.id.bus_name));
        Backend.waitFor(() -> busAt(map, 30.5032, 114.3041));
    }

    @Test
    public void schoolWithoutBusesSaysSoAndCloses() throws Exception {
        // This parent's school has no buses, so opening the map shows a WarningDialog, and its OK
        // button closes the screen.
        logIn("13800000004", "彩虹幼儿园", "家长");
        final SchoolBusActivity map = openMap().get();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog && ShadowDialog.getLatestDialog().isShowing());
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        assertEquals("无校车可查看", ((TextView) dialog.findViewById(R.id.warning_text)).getText().toString());
        dialog.findViewById(R.id.warning_ok).performClick();
        assertTrue(map.isFinishing());
    }
}
