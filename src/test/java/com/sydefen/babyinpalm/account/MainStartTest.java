/*
 * Drives the main screen under Robolectric against a server started once for the class. Its about
 * entries must open the agreement screen with the matching title and text. The update dialog must
 * appear only when TMSelfUpdateManager.offer offers an update. A signed-in user's IM token from
 * the server must end up in the "rongtoken" preferences. Each test builds its own ActivityMain,
 * while all three share the server's store between @BeforeClass and @AfterClass.
 */
package com.sydefen.babyinpalm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.about.activity.ActivityAgreement_about;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UpdateDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.TMSelfUpdateUpdateInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        // Backend.start sets the server URL as a system property, so it has to run before any
        // activity in this class is built.
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aboutEntriesShowTheTwoTexts() {
        // Clears the token so that the main screen is built with no session token.
        BabyInPalmApplication.setToken("");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Each row holds the entry's view id, then the expected title and body strings. The loop
        // clicks the entry, builds the agreement screen from the intent that Backend.next returns,
        // and compares both texts.
        int[][] entries = {{R.id.main_entry_agreement, R.string.agreement2, R.string.agreement_text2},
                {R.id.main_entry_privacy, R.string.agreement3, R.string.agreement_text3}};
        for (int[] entry : entries) {
            main.findViewById(entry[0]).performClick();
            ActivityAgreement_about about = Robolectric.buildActivity(ActivityAgreement_about.class, Backend.next(main)).setup().get();
            assertEquals(main.getString(entry[1]), ((TextView) about.findViewById(R.id.title_u)).getText().toString());
            assertEquals(main.getString(entry[2]), ((TextView) about.findViewById(R.id.agreement_text1)).getText().toString());
        }
    }

    @Test
    public void updateDialogShowsOnlyWhenAnUpdateIsOffered() {
        BabyInPalmApplication.setToken("");
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Before any offer is set, the latest dialog may be a different one, so the check is only
        // that it is not an UpdateDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog); // the music page's waiting dialog may show
        TMSelfUpdateManager.offer = TMSelfUpdateUpdateInfo.UpdateMethod_Normal;
        // The finally puts the static offer back to no-update even if the build throws; otherwise
        // the offer would carry into later tests.
        try {
            Robolectric.buildActivity(ActivityMain.class).setup();
        } finally {
            TMSelfUpdateManager.offer = TMSelfUpdateUpdateInfo.UpdateMethod_NoUpdate;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // Clicking the no_update button must dismiss the dialog.
        dialog.findViewById(R.id.no_update).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loggedInUserConnectsToTheIm() throws Exception {
        SignIn.as("13800000002");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        String id = LoginDao.user.getId();
        // The token is written off the main thread, so waitFor polls the preferences, for up to 10
        // s, until the user's id appears as a key.
        Backend.waitFor(() -> main.getSharedPreferences("rongtoken", Context.MODE_PRIVATE).contains(id));
        // The stored value must equal the token that the server's store issued for this user id.
        assertEquals(server.store.rongTokens.get(id), main.getSharedPreferences("rongtoken", Context.MODE_PRIVATE).getString(id, null));
    }
}
