/*
 * Tests the picture viewer against a local school server that starts once for the class and stops
 * after its last test, and Community.close runs after each test. The first test starts from a
 * logged-in feed row. It takes the intent fired by the tap on the post's picture and builds the
 * viewer from that same intent, then checks one page and one dot per picture, a long-press save of
 * a loaded picture into the image folder and the media store, and that a tap finishes the viewer.
 * The second test builds the viewer from a hand-made post whose second picture never arrives: the
 * spinner goes once the first picture shows, and saving the second one fails.
 */
package com.sydefen.babyinpalm.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bm.library.PhotoView;
import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.feeds.Feeds;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.community.activity.ImageWatchActivity;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Job 5: a post's pictures (ImageWatchActivity) opened from the interest-circle feed: one page each, saved to the picture folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageWatchTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    /**
     * Runs even when a test fails, so a failed assertion still leaves no main screen alive for the
     * next test.
     */
    @After
    public void closeScreens() {
        Community.close();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void eachPictureOfAPostIsAPageAndALongPressSavesIt() throws Exception {
        Community.login("13800000001");
        ActivityController<ActivityMain> controller = Community.communityTab();
        ListView feed = Community.listView(controller.get().findViewById(R.id.circle_list));
        // Community.row lays out the screen, matches the row by its post content and throws
        // AssertionError if no shown row has that content.
        Community.row(feed, "今天和宝宝读了《猜猜我有多爱你》").findViewById(R.id.intcircle_image).performClick();
        // The tap only sends an intent. The test checks that it targets the viewer and carries the
        // tapped post, cp1, under the key imageinfo.
        Intent intent = Backend.next(controller.get());
        assertEquals(ImageWatchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cp1", ((IntCircle) intent.getSerializableExtra("imageinfo")).getId());

        // Robolectric does not start the next activity by itself, so the viewer is built by hand
        // from the intent the tap produced.
        ImageWatchActivity viewer = Robolectric.buildActivity(ImageWatchActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.watch_viewpager);
        TabLayout dots = (TabLayout) viewer.findViewById(R.id.tab);
        // cp1 has two pictures, so the pager and the dot strip must both hold two entries, and
        // each dot reads as a bullet.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getTabCount());
        assertEquals("●", dots.getTabAt(1).getText().toString());
        // The pager adds its pages as children only once it is measured and laid out. Each page's
        // tag holds its picture URL, in the order the post lists them.
        Community.layout(pager);
        PhotoView first = (PhotoView) pager.getChildAt(0);
        assertEquals(SchoolServer.CDN + "community/m1a.png", first.getTag());
        assertEquals(SchoolServer.CDN + "community/m1b.png", pager.getChildAt(1).getTag());
        // The test waits until the picture is drawn and is also in the image loader's memory,
        // because the save below is expected to succeed.
        Backend.waitFor(() -> first.getDrawable() != null
                && BabyInPalmApplication.getImageLoader().getImageFromMemoryByImageView(first) != null);

        // Installed just before the press. The test then checks that the media store's first row
        // records the path of the file that was saved.
        Feeds.LegacyMediaStore media = Feeds.LegacyMediaStore.install();
        assertTrue(first.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载图片", menu.getListView().getAdapter().getItem(0).toString());
        // Passing a null view with position 0 picks the first menu item, "下载图片".
        menu.getListView().performItemClick(null, 0, 0);
        assertEquals("文件成功保存到 /BabyInPalm/ ！", ShadowToast.getTextOfLatestToast());
        // Only .jpg files count. Exactly one must exist, it must not be empty, and its path must
        // match the DATA column of the media row.
        File[] saved = new File(BabyInPalmApplication.getImageDir()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(saved[0].getPath(), media.rows.get(0).getAsString(android.provider.MediaStore.Images.Media.DATA));

        first.performClick(); // a tap closes the viewer
        assertTrue(viewer.isFinishing());
        // This controller came from Community.open, so it is also in the list that close() walks,
        // and close() skips controllers that are already destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    public void theSpinnerGoesWhenAPictureComesAndOneNotComeIsNotSaved() throws Exception {
        IntCircle post = new IntCircle();
        // The URLs are joined by ';', which gives two pages here. The second URL points to a
        // picture the server never delivers.
        post.setUrl(SchoolServer.CDN + "community/m1a.png;" + SchoolServer.CDN + "community/none.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageWatchActivity.class).putExtra("imageinfo", post);
        ImageWatchActivity viewer = Robolectric.buildActivity(ImageWatchActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.watch_viewpager);
        Community.layout(pager);
        PhotoView first = (PhotoView) pager.getChildAt(0);
        Backend.waitFor(() -> first.getDrawable() != null);
        // The spinner is gone once the first picture has arrived, even though the second one never
        // comes.
        assertEquals(View.GONE, viewer.findViewById(R.id.image_watch_pb).getVisibility());

        PhotoView missing = (PhotoView) pager.getChildAt(1); // its picture never comes
        Feeds.LegacyMediaStore.install();
        // After the long press, the first menu item (the save) is picked on the picture that never
        // loaded.
        assertTrue(missing.performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("文件保存失败！", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(BabyInPalmApplication.getImageDir()).listFiles((dir, name) -> name.endsWith(".jpg"));
        // listFiles returns null when the folder does not exist, so either null or an empty array
        // counts as nothing saved.
        assertTrue(saved == null || saved.length == 0);
    }
}
