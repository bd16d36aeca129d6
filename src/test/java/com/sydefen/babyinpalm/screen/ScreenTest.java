/*
 * Robolectric tests for the splash screen ActivityScreen. On a first run a consent dialog appears:
 * refusing keeps it open, the neutral button opens the agreement text, and accepting stores the
 * "agreement" preference and shows three guide pages that end in login. Later runs, with the
 * preference and the current version name already stored, skip the guide and count down to login,
 * unless back is pressed first. A saved user with a token is sent to the main screen by the skip
 * control. The helpers run the main looper and read started intents from the activity's shadow.
 */
package com.sydefen.babyinpalm.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.screen.activity.ActivityAgreement;
import com.sydefen.babyinpalm.screen.activity.ActivityScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Passes about six seconds of real time in 120 rounds of 50 ms, and after each sleep runs
     * whatever is queued on the main looper, so a countdown can reach its end inside the test.
     */
    private static void waitCountdown() throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next screen started, past the system's permission request. */
    private static Intent next(ActivityScreen activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Started intents with no component are dropped. When the shadow has no more started
        // activities the loop ends with null, which lets callers assert that nothing was opened.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void consentRefusedKeepsTheDialogAndAgreementOpensTheText() {
        ActivityScreen activity = Robolectric.buildActivity(ActivityScreen.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must not dismiss the dialog: it stays showing and only a toast is
        // raised.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您需要阅读并同意"));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the work the neutral click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = next(activity);
        assertEquals(ActivityAgreement.class.getName(), intent.getComponent().getClassName());
        // The agreement screen is built from the very intent the splash screen sent, so whatever
        // that intent carries is what the screen receives.
        ActivityAgreement agreement = Robolectric.buildActivity(ActivityAgreement.class, intent).setup().get();
        assertEquals(agreement.getString(R.string.agreement_text1),
                ((TextView) agreement.findViewById(R.id.agreement_text1)).getText().toString());
    }

    @Test
    public void consentShowsTheGuidePagesWhoseLastOpensLogin() {
        ActivityScreen activity = Robolectric.buildActivity(ActivityScreen.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting writes the consent to the shared preferences; the later-run tests set this
        // same key by hand.
        assertTrue(BabyInPalmApplication.preferences.getBoolean("agreement", false));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_viewpage);
        assertEquals(3, pager.getAdapter().getCount());
        TextView enter = (TextView) activity.findViewById(R.id.welcome_in);
        enter.performClick();
        // Before the last guide page is reached, tapping enter starts nothing.
        assertEquals(null, next(activity));
        // A scroll report for page 1 at offset 0.95; after it, the same tap on enter opens login.
        activity.onPageScrolled(1, 0.95f, 0);
        enter.performClick();
        assertEquals(ActivityLogin.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void laterRunCountsDownToLogin() throws InterruptedException {
        // Storing both the consent and the current version name makes this a later run of the same
        // version. commit writes synchronously, so the values are in place before the activity
        // reads them.
        BabyInPalmApplication.editor.putBoolean("agreement", true)
                .putString("version", BabyInPalmApplication.getVersionName()).commit();
        ActivityScreen activity = Robolectric.buildActivity(ActivityScreen.class).setup().get();
        // The guide pager gets no adapter on a later run, so the 0/1 mapping must give 0.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.welcome_viewpage)).getAdapter() == null ? 0 : 1);
        waitCountdown();
        assertEquals(ActivityLogin.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void backDuringTheCountdownOpensNothingLater() throws InterruptedException {
        BabyInPalmApplication.editor.putBoolean("agreement", true)
                .putString("version", BabyInPalmApplication.getVersionName()).commit();
        ActivityController<ActivityScreen> controller = Robolectric.buildActivity(ActivityScreen.class).setup();
        controller.get().onBackPressed();
        // The activity is fully torn down before the wait, so a countdown left running would still
        // show up as a started intent.
        controller.pause().stop().destroy();
        waitCountdown();
        // The shadow of the destroyed activity is still read; null means back prevented any later
        // screen.
        assertNull(next(controller.get()));
    }

    @Test
    public void savedUserSkipsToMain() {
        BabyInPalmApplication.editor.putBoolean("agreement", true)
                .putString("version", BabyInPalmApplication.getVersionName()).commit();
        // A user row is written straight into the database. Its password column holds a stored
        // form that initUser turns into the plain value asserted below.
        BabyInPalmApplication.getDbHelper().getWritableDatabase().execSQL(
                "insert into user(id,name,phone,password,role,school_id,school_name) values('u1','王妈妈','13800000001','MTIzNDU2NzgxMzgwMDAwMDAwMQ==','家长','s1','阳光幼儿园')");
        // The token and the loaded LoginDao.user are both in place before the screen is built, so
        // the screen sees a logged-in user.
        BabyInPalmApplication.setToken("t1");
        LoginDao.initUser();
        assertEquals("12345678", LoginDao.user.getPassword());
        ActivityScreen activity = Robolectric.buildActivity(ActivityScreen.class).setup().get();
        // With a saved user, the skip control leads to the main screen rather than to login.
        activity.findViewById(R.id.skip).performClick();
        assertEquals(ActivityMain.class.getName(), next(activity).getComponent().getClassName());
    }
}
