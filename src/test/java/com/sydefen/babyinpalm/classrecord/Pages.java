package com.sydefen.babyinpalm.classrecord;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.babyrecipes.dao.BabyRepiesDao;
import com.sydefen.babyinpalm.babyrecipes.fragment.BabyRecipesFragment;
import com.sydefen.babyinpalm.class_record.dao.ClassRecordDao;
import com.sydefen.babyinpalm.class_record.fragment.ClassRecordDataFragment;
import com.sydefen.babyinpalm.class_record.fragment.ClassRecordFragment;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.dao.LogoutDao;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.userinfo.entity.School;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support for the class page and the recipes: a user as the login screen leaves it, and the pages opened from the main screen. */
class Pages {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A fresh process: the pages' single instances and cached timetables and menus are made anew. */
    Pages() throws Exception {
        ClassRecordDao.courses = null;
        BabyRepiesDao.map = null;
        for (Class<?> c : new Class<?>[]{ClassRecordDataFragment.class, ClassRecordFragment.class, BabyRecipesFragment.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Logs out whoever was logged in (which drops the cached timetables and menus), then logs in on the user's first school and role. */
    static void login(String phone) throws Exception {
        if (!BabyInPalmApplication.getToken().isEmpty() && LoginDao.user.getSchool() != null) {
            LogoutDao.logout();
        }
        assertEquals(0, LoginDao.login(phone, "12345678"));
        String info = LoginDao.GetInfo();
        School school = LoginDao.getSchools(info).get(0);
        String role = LoginDao.getRols(school.getName(), info).get(0);
        assertEquals(0, LoginDao.ChangeRole(school.getId(), role));
        LoginDao.saveUserAll(school, role, info);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The page that the main screen's entry starts. */
    <T extends Activity> T open(int entry, Class<T> type) {
        ActivityMain main = start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        main.findViewById(entry).performClick();
        Intent intent = Backend.next(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Leaves the screens opened, newest first. */
    void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        opened.clear();
    }

    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The feed once its first refresh has ended with the given number of rows (any, if negative). */
    static ClassRecordDataFragment feed(FragmentActivity activity, int rows) throws Exception {
        ClassRecordDataFragment feed = fragment(activity, ClassRecordDataFragment.class);
        Backend.waitFor(() -> feed.mList != null && (rows < 0 || feed.mList.size() == rows)
                && !((SwipeRefreshLayout) feed.getView().findViewById(R.id.rhy_refresh)).isRefreshing());
        return feed;
    }
}
