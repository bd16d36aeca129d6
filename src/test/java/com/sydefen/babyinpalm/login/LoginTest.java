/*
 * Drives the login screen under Robolectric against a school server that the class starts once
 * before its tests and stops after them. The login helper builds a fresh ActivityLogin, fills in
 * phone and password, and clicks the button. Each test then waits with Backend.waitFor on a toast,
 * a dialog or a started activity, because the login answer arrives asynchronously. mainName builds
 * ActivityMain from the intent the login screen started and reads the shown user name. Results are
 * also checked in shared static state: LoginDao.user, the token in BabyInPalmApplication and the
 * server's session map.
 */
package com.sydefen.babyinpalm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.main.activity.ActivityMain;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Shared by every test in the class; the school-choice test reads its sessions map, keyed by
     * the app's token.
     */
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns right after the click, so the caller must wait for whatever the login request
     * produces.
     */
    private static ActivityLogin login(String phone, String password) {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    private static String mainName(Intent intent) {
        // Running setup on ActivityMain with the started intent takes it through its lifecycle, so
        // the name view is filled before it is read.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        return ((TextView) main.findViewById(R.id.main_user_name)).getText().toString();
    }

    @Test
    public void emptyFieldIsRefused() {
        // A phone is given but the password is empty, so the test expects the empty-field toast
        // and no intent from Backend.next, meaning no next screen was opened.
        ActivityLogin activity = login("13800000001", "");
        assertEquals(activity.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertNull(Backend.next(activity));
    }

    @Test
    public void wrongPasswordShowsLoginError() throws Exception {
        final ActivityLogin activity = login("13800000001", "wrong-pw");
        Backend.waitFor(() -> activity.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", BabyInPalmApplication.getToken());
    }

    @Test
    public void parentReachesMainWithNameAndIsSaved() throws Exception {
        final ActivityLogin activity = login("13800000001", "12345678");
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("王小明妈妈", mainName(Backend.next(activity)));
        // Clearing the in-memory user and loading it again shows that the role and password were
        // saved, not just held in LoginDao.user.
        LoginDao.clearUser();
        LoginDao.initUser();
        assertEquals("家长", LoginDao.user.getRole());
        assertEquals("12345678", LoginDao.user.getPassword());
    }

    @Test
    public void userInTwoSchoolsChoosesOne() throws Exception {
        final ActivityLogin activity = login("13800000004", "12345678");
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // This phone belongs to two schools, so the choice dialog must list exactly two entries;
        // clicking item 1 picks the second one.
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(1);
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("彩虹幼儿园", LoginDao.user.getSchool().getName());
        // The server's session for the new token must carry the chosen role, which shows that the
        // role change reached the server and not only the app.
        assertEquals("家长", server.sessions.get(BabyInPalmApplication.getToken()).role);
    }

    @Test
    public void userWithTwoRolesChoosesOne() throws Exception {
        final ActivityLogin activity = login("13800000005", "12345678");
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // This picks the second entry of the role dialog, which the test expects to be the parent
        // role checked below.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("家长", LoginDao.user.getRole());
    }

    @Test
    public void visitorReachesMain() {
        // There is no waitFor here, so the test expects the visitor button to start ActivityMain
        // at once, with the visitor string shown as the name.
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        activity.findViewById(R.id.login_visitor).performClick();
        assertEquals(activity.getString(R.string.visitor), mainName(Backend.next(activity)));
    }
}
