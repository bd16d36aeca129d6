/*
 * Walks the settings screen opened from the main screen's entry: clearing the cache after a
 * confirm dialog, logging out a signed-in user, and logging out a visitor. openSettings builds
 * SettingActivity from the intent that the entry starts. confirm clicks warning_ok on the latest
 * dialog, so it must follow a click that shows a dialog. The signed-in logout is checked from
 * every side: the started login screen, both activities finishing, the server session gone, the
 * token emptied and the stored password blanked.
 */
package com.sydefen.babyinpalm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.ActivityCollectorUtil;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.login.activity.ModifyPasswordActivity;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.activity.SettingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The main screen, then the settings from its entry. */
    private static SettingActivity openSettings(ActivityMain main) {
        main.findViewById(R.id.main_entry_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, Backend.next(main)).setup().get();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok).performClick();
    }

    @Test
    public void clearCacheShowsTheSizeAndEmptiesTheCache() throws Exception {
        SignIn.as("13800000002");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits until something is cached, so that the dialog has a non-zero size to report.
        Backend.waitFor(() -> BabyInPalmApplication.getCacheSize() > 0); // the user's picture
        SettingActivity settings = openSettings(main);
        // A notices entry is put into the preferences so that the clear must empty it as well.
        // After confirm it reads "", not null.
        BabyInPalmApplication.editor.putString("notes", "[cached notices]").commit();
        settings.findViewById(R.id.clearCache).performClick();
        // A cache this small is reported in the dialog as under 1 K.
        assertEquals("当前缓存：小于 1 K，确定要删除吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.warning_text)).getText().toString());
        confirm();
        assertEquals(0, BabyInPalmApplication.getCacheSize());
        assertEquals("", BabyInPalmApplication.preferences.getString("notes", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        SignIn.as("13800000001");
        // Token and id are read before logout, because logout empties the token.
        String token = BabyInPalmApplication.getToken();
        String id = LoginDao.user.getId();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        SettingActivity settings = openSettings(main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.modify_password).getVisibility());
        settings.findViewById(R.id.modify_password).performClick();
        Intent modify = Backend.next(settings);
        assertEquals(ModifyPasswordActivity.class.getName(), modify.getComponent().getClassName());
        // For a signed-in user the change-password row is visible and opens ModifyPasswordActivity
        // in mode 2.
        assertEquals(2, modify.getIntExtra("type", -1));

        settings.findViewById(R.id.logout).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.warning_text)).getText().toString()
                .startsWith("13800000001"));
        confirm();
        // Logout waits on the server, so the test polls until the settings screen has started
        // another activity.
        Backend.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(ActivityLogin.class.getName(), Backend.next(settings).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertFalse(server.sessions.containsKey(token));
        assertEquals("", BabyInPalmApplication.getToken());
        // The user's row keeps its id, but its password column must now be empty.
        try (Cursor c = BabyInPalmApplication.getDbHelper().getReadableDatabase()
                .rawQuery("select password from user where id=?", new String[]{id})) {
            assertTrue(c.moveToFirst());
            assertEquals("", c.getString(0));
        }
    }

    @Test
    public void visitorLogsOutStraightAwayWithoutChangePassword() {
        // Clears the static activities list, so screens collected in earlier tests play no part in
        // this one.
        ActivityCollectorUtil.activities.clear();
        BabyInPalmApplication.setToken("");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        SettingActivity settings = openSettings(main);
        assertEquals(View.GONE, settings.findViewById(R.id.modify_password).getVisibility());
        settings.findViewById(R.id.logout).performClick();
        // A visitor gets no confirm dialog. Logout goes straight to the login screen and finishes
        // the main screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ActivityLogin.class.getName(), Backend.next(settings).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
