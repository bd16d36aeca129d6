/*
 * Drives the school showcase under Robolectric against a stub server: the viewer
 * ActivitySchoolViewScan, the part list editor ActivitySchoolViewEdit, the part editor with its
 * picture grid, and the link editor. Before each test the server's showcase parts are reloaded
 * from the seed file, so a part added, changed or deleted by one test does not reach the next.
 * Screens are built one by one, so a test reads the intent-for-result a screen started, builds the
 * next screen from that intent and hands the finished screen's result back with back(). The viewer
 * shows the part fragment, a web view for a stored link, or an empty notice. Server answers are
 * awaited with Backend.waitFor because requests finish off the main thread.
 */
package com.sydefen.babyinpalm.schoolview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.actitity.MultiSelectImageActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.schoolview.activity.ActivityAddSchoolViewPart;
import com.sydefen.babyinpalm.schoolview.activity.ActivityEditSchoolLink;
import com.sydefen.babyinpalm.schoolview.activity.ActivitySchoolViewEdit;
import com.sydefen.babyinpalm.schoolview.activity.ActivitySchoolViewScan;
import com.sydefen.babyinpalm.schoolview.entity.SchoolView;
import com.sydefen.babyinpalm.schoolview.entity.SchoolViewPart;
import com.sydefen.babyinpalm.userinfo.entity.School;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** The school showcase: view it, edit its part list, add or edit a part, edit its link. */
@RunWith(RobolectricTestRunner.class)
public class SchoolViewTest {
    /**
     * The address stored and typed as the school link wherever a test needs one.
     */
    private static final String LINK = "http://www.sunshine-kg.example/";
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Every test starts from the seeded showcase of s1. */
    @Before
    public void seededShowcase() throws Exception {
        server.store.schoolViews.clear();
        // The seed path is relative to the working directory. The list is cleared first so parts
        // added by the previous test are dropped and deleted ones come back.
        server.store.schoolViews.addAll(Store.load(Paths.get("stubs/server/seed.json")).schoolViews);
    }

    private static void logIn(String phone) throws Exception {
        assertEquals(0, LoginDao.login(phone, "12345678"));
        String info = LoginDao.GetInfo();
        // Takes the account's first school and that school's first role, so the phone number alone
        // decides who logs in and with which rights.
        School school = LoginDao.getSchools(info).get(0);
        String role = LoginDao.getRols(school.getName(), info).get(0);
        assertEquals(0, LoginDao.ChangeRole(school.getId(), role));
        LoginDao.saveUserAll(school, role, info);
    }

    /** The viewer as the main screen's entry starts it, once its query (started after 1 s) has come back. */
    private static ActivitySchoolViewScan open(Intent intent) throws Exception {
        ActivitySchoolViewScan scan = Robolectric.buildActivity(ActivitySchoolViewScan.class, intent).setup().get();
        // The latest dialog right after setup is taken as the waiting dialog; the looper then runs
        // one second so the delayed query starts, and the method returns once that dialog has
        // closed.
        Dialog waiting = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitFor(() -> !waiting.isShowing());
        return scan;
    }

    private static ActivitySchoolViewScan open() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), ActivitySchoolViewScan.class));
    }

    private static boolean fragmentShown(ActivitySchoolViewScan scan) {
        // The part fragment in the school_view_scan container is hidden whenever the link or the
        // empty notice is shown instead.
        return !scan.getSupportFragmentManager().findFragmentById(R.id.school_view_scan).isHidden();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static PopupWindow popup() {
        // Popups are read from the application's shadow, which keeps the last popup shown by any
        // screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The part list editor, reached through the viewer's edit button and the "no link" choice. */
    private static ActivitySchoolViewEdit editor(ActivitySchoolViewScan scan) {
        // The edit button opens a choice popup; OK without the link choice starts the part list
        // editor for result with request code 1.
        scan.findViewById(R.id.edit_u).performClick();
        popup().getContentView().findViewById(R.id.ok_btn).performClick();
        IntentForResult toEdit = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(1, toEdit.requestCode);
        return Robolectric.buildActivity(ActivitySchoolViewEdit.class, toEdit.intent).setup().get();
    }

    /** The laid-out row of the editor's list at the position. */
    private static View row(Activity a, int position) {
        View root = a.getWindow().getDecorView();
        // A RecyclerView binds rows only after measure and layout, so the window is sized and laid
        // out here; without it findViewHolderForAdapterPosition gives null and the call below
        // fails.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the result of the finished screen back to the screen that started it. */
    private static void back(Activity from, Activity to, IntentForResult started) {
        // Result code and data come from the finished screen's shadow; idling afterwards runs
        // whatever the receiving screen posts while handling the result.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Store.SchoolViewPart stored(String name) {
        // Gives null when school s1 has no part of that name, which the tests use to check a
        // delete went through.
        return Store.first(server.store.schoolViews, p -> p.schoolId.equals("s1") && p.name.equals(name));
    }

    private static void tap(GridView grid, int position) {
        // performItemClick needs a row view, so one is built from the adapter for that position,
        // and the position is passed as the id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void viewerShowsThePartsOrTheLinkOrNothingAndOnlyThePrincipalMayEdit() throws Exception {
        BabyInPalmApplication.setToken(""); // a visitor is told to log in first
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.main_entry_school_view).performClick();
        // No screen was started: the visitor is stopped at the entry with a toast.
        assertNull(Backend.next(main));
        assertEquals(main.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());

        logIn("13800000001");
        server.sessions.clear(); // an expired token: the viewer logs in again and asks once more
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.main_entry_school_view).performClick();
        ActivitySchoolViewScan scan = open(Backend.next(main));
        assertTrue(fragmentShown(scan));
        assertEquals("阳光幼儿园", text(scan, R.id.title));
        View intro = scan.findViewById(R.id.introduction_part);
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals("幼儿园简介", text(intro, R.id.sub_title));
        // The viewer's text must match the content stored on the server, read back from the seeded
        // store.
        assertEquals(stored("幼儿园简介").content, text(intro, R.id.sub_content));
        // The intro part has two seeded pictures, so its second image slot is shown and its third
        // hidden.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.img2).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.img3).getVisibility());
        assertEquals(View.VISIBLE, shown(scan, R.id.environment_part));
        assertEquals(View.GONE, shown(scan, R.id.idea_part));
        assertEquals(View.GONE, shown(scan, R.id.webview));
        assertEquals(View.GONE, shown(scan, R.id.school_view_none));
        assertEquals(View.GONE, shown(scan, R.id.edit_u)); // a parent may not edit

        // A part under the link name makes the viewer load its content in the web view and hide
        // the part fragment.
        Store.SchoolViewPart link = new Store.SchoolViewPart();
        link.schoolId = "s1";
        link.name = "学校链接网址";
        link.content = LINK;
        server.store.schoolViews.add(link);
        scan = open();
        assertEquals(View.VISIBLE, shown(scan, R.id.webview));
        assertEquals(LINK, shadowOf((WebView) scan.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(fragmentShown(scan));

        // With no parts at all for the school, the viewer shows its empty notice and hides the
        // fragment.
        server.store.schoolViews.clear();
        scan = open();
        assertEquals(View.VISIBLE, shown(scan, R.id.school_view_none));
        assertFalse(fragmentShown(scan));

        // The principal's account sees the edit button.
        logIn("13800000003");
        assertEquals(View.VISIBLE, shown(open(), R.id.edit_u));
    }

    @Test
    public void aDeletedPartIsGoneOnTheServerAndInTheViewer() throws Exception {
        logIn("13800000003");
        ActivitySchoolViewScan scan = open();
        scan.findViewById(R.id.edit_u).performClick();
        popup().getContentView().findViewById(R.id.ok_btn).performClick();
        IntentForResult toEdit = shadowOf(scan).getNextStartedActivityForResult();
        // The part list goes to the editor as a serializable SchoolView under "school_view", one
        // field per part.
        SchoolView sent = (SchoolView) toEdit.intent.getSerializableExtra("school_view");
        assertEquals(stored("校园环境").content, sent.environment);
        ActivitySchoolViewEdit edit = Robolectric.buildActivity(ActivitySchoolViewEdit.class, toEdit.intent).setup().get();
        // Row 1 holds the environment part and is shown; row 2 is the idea part, missing from the
        // seed, kept as a hidden row.
        assertEquals(View.VISIBLE, row(edit, 1).getVisibility());
        assertEquals(View.GONE, row(edit, 2).getVisibility());
        edit.findViewById(R.id.add).performClick(); // the add menu offers only the parts not there yet
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.environment_btn).getVisibility());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.idea_btn).getVisibility());
        popup().dismiss();

        // A delete reaches the server at once: the toast confirms it, that stored part is gone,
        // the other parts stay, and the row is hidden rather than removed.
        row(edit, 1).findViewById(R.id.delete).performClick();
        Backend.waitFor(() -> edit.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(stored("校园环境"));
        assertNotNull(stored("幼儿园简介"));
        assertEquals(View.GONE, row(edit, 1).getVisibility());
        edit.findViewById(R.id.add).performClick();
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.environment_btn).getVisibility());
        popup().dismiss();

        edit.findViewById(R.id.edit_2_u).performClick(); // 保存 hands the list back
        assertTrue(edit.isFinishing());
        back(edit, scan, toEdit);
        // The viewer applies the returned list without asking the server again; reopening it
        // afterwards shows that the server agrees.
        assertEquals(View.GONE, shown(scan, R.id.environment_part));
        assertEquals(View.VISIBLE, shown(scan, R.id.introduction_part));
        assertEquals(View.VISIBLE, shown(scan, R.id.connect_part));

        scan = open();
        assertEquals(View.GONE, shown(scan, R.id.environment_part));
        assertEquals(View.VISIBLE, shown(scan, R.id.introduction_part));
    }

    @Test
    public void aNewPartWithAPictureIsSavedAfterAReLoginAndShown() throws Exception {
        logIn("13800000003");
        ActivitySchoolViewScan scan = open();
        scan.findViewById(R.id.edit_u).performClick();
        popup().getContentView().findViewById(R.id.ok_btn).performClick();
        IntentForResult toEdit = shadowOf(scan).getNextStartedActivityForResult();
        ActivitySchoolViewEdit edit = Robolectric.buildActivity(ActivitySchoolViewEdit.class, toEdit.intent).setup().get();
        edit.findViewById(R.id.add).performClick();
        // Choosing the idea part starts the part editor for result with request code ADD and type
        // 3, the same type it hands back after saving.
        popup().getContentView().findViewById(R.id.idea_btn).performClick();
        IntentForResult toAdd = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ActivitySchoolViewEdit.ADD, toAdd.requestCode);
        assertEquals(3, toAdd.intent.getIntExtra("type", -1));
        ActivityAddSchoolViewPart add = Robolectric.buildActivity(ActivityAddSchoolViewPart.class, toAdd.intent).setup().get();
        // The part editor's title follows the type it was given.
        assertEquals("办学理念", text(add, R.id.title_u));

        add.findViewById(R.id.edit_2_u).performClick(); // no text yet
        assertEquals("必须添加内容", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(stored("办学理念"));

        ((TextView) add.findViewById(R.id.count_edit)).setText("快乐游戏，自主成长");
        // The picture file is written first so the picker has an image to list.
        picture("idea.jpg");
        GridView grid = (GridView) add.findViewById(R.id.imageGridView);
        // With no picture yet, position 0 is the add tile, and pop_bottom in its popup opens the
        // multi-select picker.
        tap(grid, 0); // the "add" tile
        popup().getContentView().findViewById(R.id.pop_bottom).performClick();
        IntentForResult toPicker = shadowOf(add).getNextStartedActivityForResult();
        // With no picture chosen yet, the picker is allowed to select 6.
        assertEquals(6, toPicker.intent.getIntExtra("selectNum", 0));
        MultiSelectImageActivity picker = Robolectric.buildActivity(MultiSelectImageActivity.class, toPicker.intent).setup().get();
        tap((GridView) picker.findViewById(R.id.image_grid), 0);
        picker.findViewById(R.id.edit_2_u).performClick();
        back(picker, add, toPicker);
        // One picked picture plus the add tile gives 2 items in the grid.
        assertEquals(2, grid.getAdapter().getCount());

        server.sessions.clear(); // the token has expired: the save logs in again and is sent once more
        add.findViewById(R.id.edit_2_u).performClick();
        // The save may answer only after logging in again, so the test waits for the screen to
        // finish instead of checking at once.
        Backend.waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        Store.SchoolViewPart saved = stored("办学理念");
        assertEquals("快乐游戏，自主成长", saved.content);
        assertEquals(1, saved.pics.size());
        // The picture was uploaded: its stored path is a key of the server's files map.
        assertTrue(server.files.containsKey(saved.pics.get(0)));
        Intent result = shadowOf(add).getResultIntent();
        assertEquals(3, result.getIntExtra("type", -1));
        // The part editor hands back its type and the first picture's url, which is the stored
        // path prefixed with SchoolServer.CDN.
        assertEquals(SchoolServer.CDN + saved.pics.get(0), result.getStringExtra("url"));

        back(add, edit, toAdd);
        // The idea row, hidden until now, is shown once the added part comes back.
        assertEquals(View.VISIBLE, row(edit, 2).getVisibility());
        edit.findViewById(R.id.edit_2_u).performClick();
        back(edit, scan, toEdit);
        View idea = scan.findViewById(R.id.idea_part);
        assertEquals(View.VISIBLE, idea.getVisibility());
        assertEquals("快乐游戏，自主成长", text(idea, R.id.sub_content));
        // The first image slot of the viewer's idea part shows the uploaded picture.
        assertEquals(View.VISIBLE, idea.findViewById(R.id.img1).getVisibility());
    }

    @Test
    public void editingAPartKeepsThePicturesLeftInTheReview() throws Exception {
        logIn("13800000003");
        ActivitySchoolViewEdit edit = editor(open());
        // Row 0 is the intro part with its two seeded pictures, so the grid shows 3 items: two
        // pictures and the add tile.
        row(edit, 0).findViewById(R.id.edit).performClick();
        IntentForResult toAdd = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ActivitySchoolViewEdit.EDIT, toAdd.requestCode);
        assertEquals(2, ((SchoolViewPart) toAdd.intent.getSerializableExtra("part")).urls.size());
        ActivityAddSchoolViewPart add = Robolectric.buildActivity(ActivityAddSchoolViewPart.class, toAdd.intent).setup().get();
        assertEquals(stored("幼儿园简介").content, text(add, R.id.count_edit));
        GridView grid = (GridView) add.findViewById(R.id.imageGridView);
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping a picture opens the image viewer with "delete" allowed; deleting the first and
        // pressing back hands the remaining list to the part editor.
        tap(grid, 0); // review the first picture and delete it
        IntentForResult toReview = shadowOf(add).getNextStartedActivityForResult();
        assertTrue(toReview.intent.getBooleanExtra("delete", false));
        ActivityImageList review = Robolectric.buildActivity(ActivityImageList.class, toReview.intent).setup().get();
        review.findViewById(R.id.delete).performClick();
        review.onBackPressed();
        back(review, add, toReview);
        assertEquals(2, grid.getAdapter().getCount());

        ((TextView) add.findViewById(R.id.count_edit)).setText("省级示范幼儿园，12个教学班。");
        add.findViewById(R.id.edit_2_u).performClick();
        Backend.waitFor(add::isFinishing);
        Store.SchoolViewPart saved = stored("幼儿园简介");
        assertEquals("省级示范幼儿园，12个教学班。", saved.content);
        // Only the second picture is kept, so it is the stored list and the url handed back.
        assertEquals(Arrays.asList("schoolview/intro2.jpg"), saved.pics);
        assertEquals(SchoolServer.CDN + "schoolview/intro2.jpg", shadowOf(add).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void theServerRefusesAPartFromATeacher() throws Exception {
        logIn("13800000002");
        // Type 6 with request code ADD opens the part editor as if adding the part the test then
        // looks up by name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddSchoolViewPart.class)
                .putExtra("type", 6).putExtra("requestCode", ActivitySchoolViewEdit.ADD);
        ActivityAddSchoolViewPart add = Robolectric.buildActivity(ActivityAddSchoolViewPart.class, intent).setup().get();
        ((TextView) add.findViewById(R.id.count_edit)).setText("欢迎参观");
        add.findViewById(R.id.edit_2_u).performClick();
        // A teacher's save fails with the server error toast, and the screen stays open with
        // nothing stored.
        Backend.waitFor(() -> add.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertNull(stored("其他"));
    }

    @Test
    public void theLinkIsSavedShownAndClearedAgain() throws Exception {
        logIn("13800000003");
        ActivitySchoolViewScan scan = open();
        scan.findViewById(R.id.edit_u).performClick();
        // Choosing the link option before OK starts the link editor with request code 0 and an
        // empty url, since no link is stored yet.
        popup().getContentView().findViewById(R.id.has_link_btn).performClick();
        popup().getContentView().findViewById(R.id.ok_btn).performClick();
        IntentForResult toLink = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(0, toLink.requestCode);
        assertEquals("", toLink.intent.getStringExtra("url"));
        ActivityEditSchoolLink link = Robolectric.buildActivity(ActivityEditSchoolLink.class, toLink.intent).setup().get();
        assertEquals("阳光幼儿园", text(link, R.id.title_edit));
        ((TextView) link.findViewById(R.id.multi_text)).setText(LINK);
        link.findViewById(R.id.edit_2_u).performClick();
        // The screen finishes only after the server has stored the link.
        Backend.waitFor(link::isFinishing);
        assertEquals(LINK, stored("学校链接网址").content);
        back(link, scan, toLink);
        WebView web = (WebView) scan.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        assertFalse(fragmentShown(scan));
        // A newly opened viewer also loads the stored link, so it came from the server and not
        // from the handed-back result.
        assertEquals(LINK, shadowOf((WebView) open().findViewById(R.id.webview)).getLastLoadedUrl());

        // The editors below are given the stored link directly, without going through the viewer.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), ActivityEditSchoolLink.class).putExtra("url", LINK);
        link = Robolectric.buildActivity(ActivityEditSchoolLink.class, again).setup().get();
        // With the text unchanged the save finishes the screen at once and reports
        // RESULT_CANCELED.
        link.findViewById(R.id.edit_2_u).performClick(); // unchanged: nothing is sent, nothing handed back
        assertTrue(link.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(link).getResultCode());

        link = Robolectric.buildActivity(ActivityEditSchoolLink.class, again).setup().get();
        // back_u closes the screen without saving.
        link.findViewById(R.id.back_u).performClick();
        assertTrue(link.isFinishing());

        ActivityEditSchoolLink clear = Robolectric.buildActivity(ActivityEditSchoolLink.class, again).setup().get();
        ((TextView) clear.findViewById(R.id.multi_text)).setText("");
        clear.findViewById(R.id.edit_2_u).performClick();
        Backend.waitFor(clear::isFinishing);
        assertNull(stored("学校链接网址"));
        scan = open();
        assertEquals(View.GONE, shown(scan, R.id.webview));
        assertTrue(fragmentShown(scan));
    }

    /** Runs the main looper for about a second, as the app's late answers come in. */
    private static void settle() throws Exception {
        // 20 rounds of a 50 ms sleep and an idle let answers arriving on other threads post to the
        // main looper and run before the test ends.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRecreatedPartEditorKeepsItsPartAndTakesTheCameraPicture() throws Exception {
        logIn("13800000003");
        ActivitySchoolViewEdit edit = editor(open());
        row(edit, 0).findViewById(R.id.edit).performClick();
        IntentForResult toAdd = shadowOf(edit).getNextStartedActivityForResult();
        ActivityController<ActivityAddSchoolViewPart> controller = Robolectric.buildActivity(ActivityAddSchoolViewPart.class, toAdd.intent).setup();
        // Position 2 is the add tile after the two seeded pictures, and pop_top in its popup
        // chooses the camera.
        tap((GridView) controller.get().findViewById(R.id.imageGridView), 2); // the "add" tile, then 拍照
        popup().getContentView().findViewById(R.id.pop_top).performClick();
        IntentForResult toCamera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The camera intent names under EXTRA_OUTPUT the file Uri the camera is to write.
        android.net.Uri output = toCamera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);

        // recreate() destroys and rebuilds the screen, so the part's title and its two pictures
        // must survive the rebuild.
        ActivityAddSchoolViewPart add = controller.recreate().get(); // turned while the camera is open
        assertEquals("幼儿园简介", text(add, R.id.title_u));
        GridView grid = (GridView) add.findViewById(R.id.imageGridView);
        assertEquals(3, grid.getAdapter().getCount());
        // The picture is written under the Uri's last path segment in the picture folder, then the
        // camera result comes back with no data, as it does when EXTRA_OUTPUT is given; the grid
        // grows to 4.
        picture(output.getLastPathSegment()); // the camera writes its picture where it was told
        shadowOf(add).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void theEditedPartsOutliveATurnOfTheScreen() throws Exception {
        logIn("13800000003");
        ActivitySchoolViewScan scan = open();
        scan.findViewById(R.id.edit_u).performClick();
        popup().getContentView().findViewById(R.id.ok_btn).performClick();
        IntentForResult toEdit = shadowOf(scan).getNextStartedActivityForResult();
        ActivityController<ActivitySchoolViewEdit> controller = Robolectric.buildActivity(ActivitySchoolViewEdit.class, toEdit.intent).setup();
        // Row 1 is the environment part; its delete is done on the server before the screen is
        // recreated.
        row(controller.get(), 1).findViewById(R.id.delete).performClick();
        Backend.waitFor(() -> controller.get().getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        ActivitySchoolViewEdit edit = controller.recreate().get();
        // The rebuilt editor must still hide the deleted row and show the intro row.
        assertEquals(View.GONE, row(edit, 1).getVisibility());
        assertEquals(View.VISIBLE, row(edit, 0).getVisibility());
        edit.findViewById(R.id.edit_2_u).performClick();
        // Saving after the rebuild hands back the list under "final_school_view" with no
        // environment part.
        assertNull(((SchoolView) shadowOf(edit).getResultIntent().getSerializableExtra("final_school_view")).environment);
    }

    @Test
    public void aLinkThatFailedToSaveIsSentAgain() throws Exception {
        logIn("13800000002"); // the server takes the link from the principal only
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditSchoolLink.class).putExtra("url", "");
        ActivityEditSchoolLink link = Robolectric.buildActivity(ActivityEditSchoolLink.class, intent).setup().get();
        ((TextView) link.findViewById(R.id.multi_text)).setText(LINK);
        // Two tries in a row: each must fail with the server error and leave the screen open, so
        // one failed save does not stop the next from being sent. ShadowToast.reset clears the
        // earlier toast so the wait sees the new one.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            link.findViewById(R.id.edit_2_u).performClick();
            Backend.waitFor(() -> link.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(link.isFinishing());
        }
        assertNull(stored("学校链接网址"));
    }

    @Test
    public void leavingWhileASaveOrADeleteIsUnderwayIsNoCrash() throws Exception {
        logIn("13800000003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditSchoolLink.class).putExtra("url", "");
        ActivityController<ActivityEditSchoolLink> link = Robolectric.buildActivity(ActivityEditSchoolLink.class, intent).setup();
        ((TextView) link.get().findViewById(R.id.multi_text)).setText(LINK);
        synchronized (server) { // the server answers once the screen has gone
            link.get().findViewById(R.id.edit_2_u).performClick();
            // The screen is destroyed while the lock is held, so the answer can only come after it
            // is gone.
            link.pause().stop().destroy();
        }
        // Once the lock is released the server stores the link, and settle then runs the late
        // callback against the destroyed screen.
        Backend.waitFor(() -> stored("学校链接网址") != null);
        settle();

        ActivitySchoolViewScan scan = open();
        scan.findViewById(R.id.edit_u).performClick();
        popup().getContentView().findViewById(R.id.ok_btn).performClick();
        ActivityController<ActivitySchoolViewEdit> edit = Robolectric.buildActivity(ActivitySchoolViewEdit.class,
                shadowOf(scan).getNextStartedActivityForResult().intent).setup();
        synchronized (server) {
            // The same for a delete started from the part list editor, with the environment part
            // in row 1.
            row(edit.get(), 1).findViewById(R.id.delete).performClick();
            edit.pause().stop().destroy();
        }
        Backend.waitFor(() -> stored("校园环境") == null);
        settle();
    }

    /** A picture file in the app's picture folder, where the picker finds it. */
    private static void picture(String name) throws Exception {
        // getImageDir gives the app's picture folder; mkdirs creates it when a fresh run has none
        // yet.
        File dir = new File(BabyInPalmApplication.getImageDir());
        dir.mkdirs();
        // A 64 by 48 bitmap filled with one colour and saved as JPEG at quality 90 gives a real
        // image file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2A9D8F);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
