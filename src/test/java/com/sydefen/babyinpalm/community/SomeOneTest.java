/*
 * Tests the page that shows one person or one circle, against a local SchoolServer that is started
 * once for the class and stopped after all tests, with Community.close run after each test. The
 * page is opened in one of two ways: as the community feed opens it, by tapping a post's author or
 * its topic span and keeping the started intent, or from an intent built by hand. open then polls
 * until the header, the posts and the toolbar's one menu item have all loaded. Each test taps that
 * menu item, whose title shows the current state, and checks the page, the server's Store and, for
 * sign-ins, the local sign table. Logging in must come before opening, because both the feed and
 * the page load as the logged-in user.
 */
package com.sydefen.babyinpalm.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.feeds.Feeds;
import com.sydefen.babyinpalm.common.actitity.MultiSelectImageActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.community.activity.SomeOneActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 4: someone's page and a circle's page (SomeOneActivity, SomeOneDao, SignUtil): header, posts, follow, sign-in, own profile. */
@RunWith(RobolectricTestRunner.class)
public class SomeOneTest {
    /**
     * Started once for the whole class, so its store keeps the follows, sign-ins, members and
     * descriptions that earlier tests left there.
     */
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @After
    public void closeScreens() {
        // @After runs even when a test fails, so each test starts with Community's screens closed.
        Community.close();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The page opened as InterestCircle opens it, from the feed's row of the post: its author (personal) or its "##topic##". */
    private static Intent fromFeed(String content, boolean topic) throws Exception {
        ActivityController<ActivityMain> controller = Community.communityTab();
        ActivityMain main = controller.get();
        View row = Community.row(Community.listView(main.findViewById(R.id.circle_list)), content);
        if (topic) {
            // getSpans(0, 1) takes the spans that touch the first character, where the topic
            // marker begins; indexing [0] throws if the row has no such span.
            TextView text = (TextView) row.findViewById(R.id.intcircle_content);
            ((Spanned) text.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(text);
        } else {
            row.findViewById(R.id.intcircle_author).performClick();
        }
        // The feed starts the page for a result, so the intent comes from the started-for-result
        // queue; if nothing was started, reading .intent throws.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The main screen is torn down before returning, so the caller builds the page on its own
        // from the captured intent.
        controller.pause().stop().destroy();
        return intent;
    }

    private static Intent page(String type, String id, String icon) {
        // Carries the type, id and icon extras that the feed also puts; icon may be null, as for
        // the t3 circle.
        return new Intent(RuntimeEnvironment.getApplication(), SomeOneActivity.class).putExtra("type", type).putExtra("id", id).putExtra("icon", icon);
    }

    /** The page once its header, its posts and its menu item's title have come. */
    private static SomeOneActivity open(Intent intent, int posts) throws Exception {
        SomeOneActivity page = Robolectric.buildActivity(SomeOneActivity.class, intent).setup().get();
        ListView list = Community.listView(page.findViewById(R.id.someone_rhy));
        // Posts are checked for null before getCount so the poll does not throw while the adapter
        // is missing, and the menu item is checked for null for the same reason.
        Backend.waitFor(() -> text(page, R.id.someone_name).length() > 0 && Community.posts(list) != null
                && Community.posts(list).getCount() == posts && menu(page) != null && menu(page).isEnabled());
        return page;
    }

    private static MenuItem menu(SomeOneActivity page) {
        // Returns null until the toolbar's menu has an item with this id.
        return ((Toolbar) page.findViewById(R.id.someone_toolbar)).getMenu().findItem(R.id.someone_sign);
    }

    /** Taps the menu item and waits for its answer. */
    private static void tapMenu(SomeOneActivity page) throws Exception {
        ((Toolbar) page.findViewById(R.id.someone_toolbar)).getMenu().performIdentifierAction(R.id.someone_sign, 0);
        // Reuses open's signal, so the title read right after this reflects the server's answer.
        Backend.waitFor(() -> menu(page).isEnabled());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static EditText editText(View view) {
        // Depth-first search in child order that returns the first EditText found, or null if the
        // tree has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test is in the loop condition, so a view that is not a group skips the
        // loop and returns null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String title(SomeOneActivity page) {
        return menu(page).getTitle().toString();
    }

    @Test
    public void aPersonsPageShowsThemAndTheirPostsAndIsFollowedAndUnfollowed() throws Exception {
        Community.login("13800000001");
        Intent intent = fromFeed("周末去公园放风筝，孩子特别开心", false);
        assertEquals("personal", intent.getStringExtra("type"));
        assertEquals("u6", intent.getStringExtra("id"));
        // u6 has 2 posts, which matches the topicNum shown below.
        SomeOneActivity page = open(intent, 2);
        assertEquals("赵乐乐爸爸", text(page, R.id.someone_name));
        // The icon's tag is the CDN base plus the user's picture path and a size query, so it can
        // be compared as a string.
        assertEquals(SchoolServer.CDN + "pic/u6.png?imageView2/1/w/200/h/200", page.findViewById(R.id.someone_icon).getTag());
        assertEquals("2", text(page, R.id.topicNum)); // own posts
        assertEquals("粉丝数", text(page, R.id.interactText));
        assertEquals("0", text(page, R.id.interactNum));
        // On a person's page the sign-in count is hidden, and with no description set the
        // description view is hidden too.
        assertEquals(View.GONE, page.findViewById(R.id.signNum).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.someone_descript).getVisibility());
        assertEquals("关注", title(page));

        // A follow raises the fan count from 0 to 1 and is recorded in u1's follows on the server.
        tapMenu(page);
        assertEquals("已关注", title(page));
        assertEquals("1", text(page, R.id.interactNum));
        assertTrue(server.store.user("u1").follows.contains("u6"));
        // The follow also sets the page's result, which the feed reads to decide whether to
        // reload.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("refresh", false)); // the feed refreshes on return

        // Reopening from the same intent builds a fresh page, whose followed title and count must
        // come from the loaded data.
        page = open(intent, 2); // followed: the page says so
        assertEquals("已关注", title(page));
        assertEquals("1", text(page, R.id.interactNum));
        tapMenu(page);
        assertEquals("关注", title(page));
        assertEquals("0", text(page, R.id.interactNum));
        assertFalse(server.store.user("u1").follows.contains("u6"));
    }

    @Test
    public void aJoinedCircleIsSignedInOnceADayAndVisitorsAreRefused() throws Exception {
        Community.login("13800000001");
        // Tapping the topic span gives a circle page for t1 instead of a person page.
        Intent intent = fromFeed("今天和宝宝读了《猜猜我有多爱你》", true);
        assertEquals("topic", intent.getStringExtra("type"));
        assertEquals("t1", intent.getStringExtra("id"));
        // Puts a local sign row for u1 in t1, dated 86,400,000 ms (24 h) ago, before the page
        // opens; the L makes the product a long.
        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        ContentValues yesterday = new ContentValues();
        yesterday.put("id", "t1");
        yesterday.put("user_id", "u1");
        yesterday.put("time", System.currentTimeMillis() - 24 * 3600 * 1000L);
        db.insert("sign", null, yesterday);
        // t1 has 4 posts, 3 members and no sign-ins today on the server.
        SomeOneActivity page = open(intent, 4);
        assertEquals("亲子阅读", text(page, R.id.someone_name));
        assertEquals("3", text(page, R.id.concernNum));
        assertEquals("4", text(page, R.id.topicNum));
        assertEquals("0", text(page, R.id.signNum));
        assertEquals("分享好绘本和亲子共读", text(page, R.id.someone_descript));
        assertEquals("签到", title(page)); // yesterday's sign-in does not count

        // Signing in raises signNum from 0 to 1 and stores the entry on the server as the user id,
        // an @, and today's date in yyyy-MM-dd form.
        tapMenu(page);
        assertEquals("已签到", title(page));
        assertEquals("1", text(page, R.id.signNum));
        Store.Circle t1 = Store.first(server.store.circles, c -> c.id.equals("t1"));
        assertEquals("u1@" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), t1.signs.get(0));
        db = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        // Two rows are expected: the one inserted for yesterday and today's new one;
        // try-with-resources closes the cursor.
        try (Cursor rows = db.rawQuery("select * from sign where id='t1' and user_id='u1'", null)) {
            assertEquals(2, rows.getCount());
        }

        // Today's row in the local table makes a fresh page show signed-in, and a second tap
        // leaves the server's sign list at one entry.
        page = open(intent, 4);
        assertEquals("已签到", title(page));
        tapMenu(page); // signed in today: nothing is sent
        assertEquals(1, t1.signs.size());

        // u1 is not a member of t3, so the item offers to join; after joining it offers sign-in,
        // and the server lists u1 as a member.
        page = open(page("topic", "t3", null), 3); // not joined: the page offers to join
        assertEquals("关注", title(page));
        tapMenu(page);
        assertEquals("签到", title(page));
        assertTrue(Store.first(server.store.circles, c -> c.id.equals("t3")).members.contains("u1"));

        // Visitors still see the circle header, but a tap only shows the visitor toast, and the
        // title stays at its not-joined text.
        Community.visitor();
        SomeOneActivity visited = open(intent, 4); // a visitor gets the header too
        assertEquals("3", text(visited, R.id.concernNum));
        tapMenu(visited);
        assertEquals(visited.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
        assertEquals("关注", title(visited));
    }

    @Test
    public void onesOwnPageEditsTheDescriptionAndTheBackground() throws Exception {
        Community.login("13800000001");
        // Supplies the picture that the picker later selects at grid position 0.
        Feeds.picture("photo.jpg");
        // On the user's own page, with u1 as the id, the menu item offers editing instead of
        // following.
        SomeOneActivity page = open(page("personal", "u1", SchoolServer.CDN + "pic/u1.png?imageView2/1/w/200/h/200"), 3);
        assertEquals("编辑", title(page));
        tapMenu(page);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by searching the decor view rather than by an id.
        EditText describe = editText(edit.getWindow().getDecorView());
        describe.setText("爱读绘本的妈妈");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the saved description shows, which also makes the hidden description view
        // visible.
        Backend.waitFor(() -> "爱读绘本的妈妈".equals(text(page, R.id.someone_descript)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.someone_descript).getVisibility());
        assertEquals("爱读绘本的妈妈", server.store.user("u1").decribe);

        View header = page.findViewById(R.id.header_layout); // a tap on the header offers a new background
        // A DOWN and an UP at the same point, 10 ms apart, make up one tap on the header, which
        // opens the popup.
        header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_bottom).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(page).getNextStartedActivityForResult();
        // The picker is limited to selecting one image.
        assertEquals(1, toPicker.intent.getIntExtra("selectNum", 0));
        MultiSelectImageActivity picker = Robolectric.buildActivity(MultiSelectImageActivity.class, toPicker.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.image_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        picker.findViewById(R.id.edit_2_u).performClick();
        // The picker's result code and data are handed back to the page by hand, as the system
        // would do on return.
        shadowOf(page).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否替换该背景图", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The background starts empty and becomes the CDN base plus a key once the change is
        // confirmed.
        Backend.waitFor(() -> !server.store.user("u1").background.isEmpty());
        // Removing the CDN prefix leaves the upload key, which is then awaited in the server's
        // file map.
        String key = server.store.user("u1").background.substring(SchoolServer.CDN.length());
        Backend.waitFor(() -> server.files.containsKey(key)); // uploaded to Qiniu under the key that was sent

        // Clearing the dialog record means any dialog opened by a cancelled result would show up
        // in the check below.
        ShadowDialog.reset(); // a later pick that is cancelled asks nothing
        // A cancelled result with no data must not open the confirm dialog.
        shadowOf(page).receiveResult(toPicker.intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
