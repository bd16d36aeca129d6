package com.sydefen.babyinpalm.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.userinfo.entity.School;

import java.time.Duration;

/** Test support for the attendance tests: logging in as the app does, time passing, texts on screen. */
class Attendance {
    /** Logs in and takes the school and role, as the login screen does. */
    static void login(String phone, String schoolName, String role) throws Exception {
        assertEquals(0, LoginDao.login(phone, "12345678"));
        String info = LoginDao.GetInfo();
        School school = LoginDao.getSchool(schoolName, info);
        assertEquals(0, LoginDao.ChangeRole(school.getId(), role));
        LoginDao.saveUserAll(school, role, info);
    }

    /** Lets the main looper's clock move on, for the screens' delayed messages. */
    static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a visible view under root shows the text. */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
