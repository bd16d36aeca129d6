/*
 * Robolectric tests of the picture viewer, run against a school server that is started once for
 * the class and stopped after it. The first test opens the viewer from the first picture of the
 * first feed post. It waits for the bitmap to load, then saves it and checks the saved file and
 * the media-store row. The other tests build the viewer in delete mode over three pictures written
 * to disk, using the intent from review. They check the counter, the list handed back in the
 * result, a recreate, and deleting down to nothing.
 */
package com.sydefen.babyinpalm.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityDataList;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.entity.ImageListData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Job 3: the picture viewer (ActivityImageList, ImageListPageAdapter): view and save, and the review mode of posting. */
@RunWith(RobolectricTestRunner.class)
public class ImageListTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void pictureOfAPostIsShownAndSaved() throws Exception {
        // The login has to come before Feeds.open, which builds the list the click below starts
        // from.
        Feeds.login("13800000001");
        ActivityDataList list = Feeds.open(0, 10);
        GridView grid = (GridView) Feeds.row(list.findViewById(R.id.recyclerView), 0).findViewById(R.id.imageGridView);
        // The click only records a started intent on the list activity; Robolectric does not
        // launch it, so the test builds the viewer itself from that intent.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityImageList.class.getName(), intent.getComponent().getClassName());
        ActivityImageList viewer = Robolectric.buildActivity(ActivityImageList.class, intent).setup().get();
        // The counter reads position/total, so a post with a single picture shows "1/1".
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.textView)).getText().toString());
        ImageView photo = (ImageView) viewer.findViewById(R.id.imageView);
        // Save is pressed only once the image loader holds a bitmap for this ImageView, so the
        // click finds the picture loaded.
        Backend.waitFor(() -> BabyInPalmApplication.getImageLoader().getImageFromMemoryByImageView(photo) != null);
        // Installed before the click so the media-store insert made by saving is captured in
        // media.rows, which the last assertion reads.
        Feeds.LegacyMediaStore media = Feeds.LegacyMediaStore.install();
        viewer.findViewById(R.id.save).performClick();
        assertEquals("文件成功保存到 /BabyInPalm/ ！", ShadowToast.getTextOfLatestToast());
        // Exactly one file is expected, so the picture folder has to hold nothing else when this
        // test runs.
        File[] saved = new File(BabyInPalmApplication.getImageDir()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertEquals(saved[0].getPath(), media.rows.get(0).getAsString(android.provider.MediaStore.Images.Media.DATA));
    }

    @Test
    public void reviewModeDeletesAndHandsTheRestBack() throws Exception {
        // Position 1 of three opens on the middle picture b, so the counter starts at "2/3".
        ActivityImageList viewer = Robolectric.buildActivity(ActivityImageList.class, review(1)).setup().get();
        TextView counter = (TextView) viewer.findViewById(R.id.textView);
        assertEquals("2/3", counter.getText().toString());
        // Deleting b leaves a and c; the viewer stays at index 1, which is now c, so the counter
        // becomes "2/2".
        viewer.findViewById(R.id.delete).performClick();
        assertEquals("2/2", counter.getText().toString());
        // Back is what sets RESULT_OK and the "finalImageList" extra; the test reads them from the
        // shadow because no calling activity exists.
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        List<ImageListData> rest = (List<ImageListData>) shadowOf(viewer).getResultIntent().getSerializableExtra("finalImageList");
        assertEquals(2, rest.size());
        // Order is kept: a, then c.
        assertTrue(rest.get(0).getUrl().endsWith("a.jpg") && rest.get(1).getUrl().endsWith("c.jpg"));
    }

    /** The review of three pictures a, b and c of the phone, opened on the given one. */
    private static Intent review(int position) throws Exception {
        // Each entry's URL is the path of a file written by Feeds.picture, so the viewer shows
        // local files.
        List<ImageListData> images = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            ImageListData data = new ImageListData();
            data.setUrl(Feeds.picture(name + ".jpg").getPath());
            images.add(data);
        }
        Bundle bundle = new Bundle();
        // The cast is needed because putSerializable takes a Serializable and the List type is not
        // one; the ArrayList behind it is.
        bundle.putSerializable("imageList", (Serializable) images);
        bundle.putInt("position", position);
        // Turns on the delete button; the leave records test checks that this extra is false when
        // the viewer opens from a record.
        bundle.putBoolean("delete", true);
        return new Intent(RuntimeEnvironment.getApplication(), ActivityImageList.class).putExtras(bundle);
    }

    @Test
    public void viewerMadeAgainAfterARotationKeepsItsPictures() throws Exception {
        // The controller is kept, not just the activity, because recreate() replaces the instance
        // and controller.get() then returns the new one.
        ActivityController<ActivityImageList> controller = Robolectric.buildActivity(ActivityImageList.class, review(1)).setup();
        controller.get().findViewById(R.id.delete).performClick();
        // Runs the save-and-restore cycle of a rotation; "2/2" afterwards shows the deletion
        // survived rather than the three pictures of the intent being reloaded.
        controller.recreate();
        ActivityImageList viewer = controller.get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.textView)).getText().toString());
        viewer.onBackPressed();
        List<ImageListData> rest = (List<ImageListData>) shadowOf(viewer).getResultIntent().getSerializableExtra("finalImageList");
        assertEquals(2, rest.size());
        assertTrue(rest.get(0).getUrl().endsWith("a.jpg") && rest.get(1).getUrl().endsWith("c.jpg"));
    }

    @Test
    public void deletingFromTheLastPictureShowsEachNewLastOne() throws Exception {
        // Position 2 opens on c, the last picture, at "3/3".
        ActivityImageList viewer = Robolectric.buildActivity(ActivityImageList.class, review(2)).setup().get();
        TextView counter = (TextView) viewer.findViewById(R.id.textView);
        // Deleting the last picture moves to b, the new last one, giving "2/2".
        viewer.findViewById(R.id.delete).performClick();
        assertEquals("2/2", counter.getText().toString());
        // The pager's children are the pages it holds now; at least one must carry a drawable,
        // proving b was loaded after the position shifted.
        ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.image_scrollViewpager);
        boolean shown = false; // b, the new last one, has its picture; a was never shown
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown |= ((ImageView) pager.getChildAt(i).findViewById(R.id.imageView)).getDrawable() != null;
        }
        assertTrue(shown);
        // Deleting b leaves only a, at "1/1".
        viewer.findViewById(R.id.delete).performClick();
        assertEquals("1/1", counter.getText().toString());
        // Deleting the only remaining picture finishes the viewer and hands back an empty list.
        viewer.findViewById(R.id.delete).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(0, ((List<?>) shadowOf(viewer).getResultIntent().getSerializableExtra("finalImageList")).size());
    }
}
