/*
 * Exercises ModifyPasswordActivity in the two modes picked by the intent's "type" extra. In mode 2
 * a signed-in user changes the password by giving the old one. In mode 1, the forgotten-password
 * flow, the screen checks a phone, sends a code and then sets a new password. Server answers
 * arrive asynchronously, so toastIs waits on the latest toast, while checks that fail before any
 * request read the toast right after the click. Each test builds the activity through a controller
 * and destroys it in finally, so no countdown or pending work carries into the next test.
 */
package com.sydefen.babyinpalm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.login.activity.ModifyPasswordActivity;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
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
     * Replaces the field's text. The view must be in the current layout, or findViewById yields
     * null and setText throws.
     */
    private static void type(ModifyPasswordActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls for up to 10 s, settling background work between polls, until the latest toast equals
     * the given string resource.
     */
    private static void toastIs(ModifyPasswordActivity activity, int resId) throws Exception {
        Backend.waitFor(() -> activity.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePasswordRefusesThenChanges() throws Exception {
        SignIn.as("13800000006");
        ActivityController<ModifyPasswordActivity> controller = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent().putExtra("type", 2)).setup();
        ModifyPasswordActivity activity = controller.get();
        try {
            // A wrong old password with a valid new one goes to the server and must be refused
            // with old_password_nosure.
            type(activity, R.id.modify_old, "wrong-old");
            type(activity, R.id.modify_new, "abcdefgh");
            activity.findViewById(R.id.modify_submit).performClick();
            toastIs(activity, R.string.old_password_nosure);
            type(activity, R.id.modify_old, "12345678");
            // A seven-character new password is refused without a request, which is why the toast
            // is read right after the click, without waiting.
            type(activity, R.id.modify_new, "abc1234");
            activity.findViewById(R.id.modify_submit).performClick();
            assertEquals(activity.getString(R.string.please_write_your_modify_psd), ShadowToast.getTextOfLatestToast());
            // With the right old password and an eight-character new one, the change succeeds and
            // the screen finishes.
            type(activity, R.id.modify_new, "abcdefgh");
            activity.findViewById(R.id.modify_submit).performClick();
            toastIs(activity, R.string.modify_psd_success);
            assertTrue(activity.isFinishing());
            // The test expects LoginDao.login to give -1 for the old password and 0 for the new
            // one, so the server now accepts only the new password.
            assertEquals(-1, LoginDao.login("13800000006", "12345678"));
            assertEquals(0, LoginDao.login("13800000006", "abcdefgh"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void forgotPasswordChecksThePhoneSendsACodeAndSetsTheNewPassword() throws Exception {
        // The login screen's forget link must start this activity with type 1.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.login_forget).performClick();
        Intent intent = Backend.next(login);
        assertEquals(1, intent.getIntExtra("type", -1));
        ActivityController<ModifyPasswordActivity> controller = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup();
        ModifyPasswordActivity activity = controller.get();
        try {
            TextView send = (TextView) activity.findViewById(R.id.send_btn);
            // Seven digits is refused on the spot with login_username_invalid. An eleven-digit
            // number that the server does not know comes back as phone_noexist.
            type(activity, R.id.send_phone, "1380000");
            send.performClick();
            assertEquals(activity.getString(R.string.login_username_invalid), ShadowToast.getTextOfLatestToast());
            type(activity, R.id.send_phone, "13900000009");
            send.performClick();
            toastIs(activity, R.string.phone_noexist);

            // Spaces in the number are accepted and dropped: the reset page later shows
            // 13800000005 without them.
            type(activity, R.id.send_phone, "138 0000 0005");
            send.performClick();
            toastIs(activity, R.string.code_already_send);
            // Once the code is sent, the button counts down. Idling the main looper for 2 s moves
            // the label from 59 to 57.
            assertEquals("59秒后", send.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            assertEquals("57秒后", send.getText().toString());

            // Code 1234 is accepted for this phone. Once the looper has run, the reset page shows
            // the number.
            type(activity, R.id.send_code, "1234");
            activity.findViewById(R.id.send_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("13800000005", ((TextView) activity.findViewById(R.id.forget_number)).getText().toString());
            type(activity, R.id.forget_psd, "newpass99");
            // Differing passwords are refused on the spot with psd_again_error. Matching ones go
            // to the server, and the test waits for the success toast.
            type(activity, R.id.forget_again_psd, "newpass98");
            activity.findViewById(R.id.forget_submit).performClick();
            assertEquals(activity.getString(R.string.psd_again_error), ShadowToast.getTextOfLatestToast());
            type(activity, R.id.forget_again_psd, "newpass99");
            activity.findViewById(R.id.forget_submit).performClick();
            Backend.waitFor(() -> "更改密码成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(activity.isFinishing());
            assertEquals(0, LoginDao.login("13800000005", "newpass99"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aCodeSentToOnePhoneDoesNotOpenTheResetOfAnother() throws Exception {
        // A code is sent to one phone and submitted under another. The submit must be refused with
        // code_valiable_error, and the reset page's number view must never appear.
        ActivityController<ModifyPasswordActivity> controller = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent().putExtra("type", 1)).setup();
        ModifyPasswordActivity activity = controller.get();
        try {
            type(activity, R.id.send_phone, "13800000005");
            activity.findViewById(R.id.send_btn).performClick();
            toastIs(activity, R.string.code_already_send);
            type(activity, R.id.send_phone, "13800000006");
            type(activity, R.id.send_code, "1234");
            activity.findViewById(R.id.send_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.code_valiable_error), ShadowToast.getTextOfLatestToast());
            assertNull(activity.findViewById(R.id.forget_number));
            shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS); // the countdown runs out
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aTurnedScreenHoldsOneCodePageThatGoesOnToTheReset() throws Exception {
        // recreate() rebuilds the activity as a turned screen does. The fragment manager must then
        // hold exactly one fragment, the code page, and not a second copy.
        ActivityController<ModifyPasswordActivity> controller = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent().putExtra("type", 1)).setup().recreate();
        ModifyPasswordActivity activity = controller.get();
        try {
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
            Fragment code = activity.getSupportFragmentManager().getFragments().get(0);
            type(activity, R.id.send_phone, "13800000005");
            activity.findViewById(R.id.send_btn).performClick();
            toastIs(activity, R.string.code_already_send);
            type(activity, R.id.send_code, "1234");
            activity.findViewById(R.id.send_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("13800000005", ((TextView) activity.findViewById(R.id.forget_number)).getText().toString());
            // After the move to the reset page, the code page stays in the manager but is hidden.
            assertTrue(code.isHidden());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
