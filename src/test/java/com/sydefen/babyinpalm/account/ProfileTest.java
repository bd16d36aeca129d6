/*
 * Checks two edits made from the main screen's user header against the server's store: a new name
 * typed into a dialog, and a picture picked from the gallery. The name test drops all server
 * sessions first, so the save must still go through. It then reloads LoginDao's user to show that
 * the new name outlasts the reload. The picture test serves known bytes through the content
 * resolver and compares them with the file the server received.
 */
package com.sydefen.babyinpalm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.main.activity.ActivityMain;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;
import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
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
    public void newNameIsSavedAndShownAfterASilentReLogin() throws Exception {
        SignIn.as("13800000003");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TextView name = (TextView) main.findViewById(R.id.main_user_name);
        // With every server session gone, the save meets an unknown token. The wait below proves
        // the name still reaches the screen and the store.
        server.sessions.clear();
        name.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.change_name_edit)).setText("张园长二");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "张园长二".equals(name.getText().toString()));
        assertEquals("张园长二", server.store.userByPhone("13800000003").name);
        // Clearing and reloading LoginDao's user must bring back the new name, not the one loaded
        // at sign-in.
        LoginDao.clearUser();
        LoginDao.initUser();
        assertEquals("张园长二", LoginDao.user.getName());
    }

    @Test
    public void pickedPictureIsUploadedAndShown() throws Exception {
        SignIn.as("13800000004");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ImageView image = (ImageView) main.findViewById(R.id.main_user_image);
        image.performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] picture = "picked picture".getBytes("UTF-8");
        Uri uri = Uri.parse("content://gallery/picked.png");
        // The content resolver serves these bytes for the picked URI, which the result intent
        // hands back just as a gallery answering ACTION_GET_CONTENT would.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(main).receiveResult(pick, ActivityMain.RESULT_OK, new Intent().setData(uri));
        Store.User user = server.store.userByPhone("13800000004");
        // Once the upload finishes, the image view's tag becomes the scaled-picture path that the
        // server stored for the user.
        Backend.waitFor(() -> user.picScalePath.equals(image.getTag()));
        // The file key is the path of picPath without its leading slash. The server's bytes under
        // that key must match the picked bytes.
        String key = Uri.parse(user.picPath).getPath().substring(1);
        assertTrue(Arrays.equals(picture, server.files.get(key)));
        assertEquals(user.picPath, LoginDao.user.getUrl());
    }
}
