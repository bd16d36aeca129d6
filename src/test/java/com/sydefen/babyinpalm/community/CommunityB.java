package com.sydefen.babyinpalm.community;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.sydefen.babyinpalm.userinfo.entity.School;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test support for the community pages: logging in as the app does, the "社群" tab, the rows of a post list. */
class CommunityB {
    /** Logs in with the seed's password on the user's first school and role, as the login screen does. */
    static void login(String phone) throws Exception {
        assertEquals(0, LoginDao.login(phone, "12345678"));
        String info = LoginDao.GetInfo();
        School school = LoginDao.getSchools(info).get(0);
        String role = LoginDao.getRols(school.getName(), info).get(0);
        assertEquals(0, LoginDao.ChangeRole(school.getId(), role));
        LoginDao.saveUserAll(school, role, info);
    }

    static void visitor() {
        LoginDao.clearUser();
        BabyInPalmApplication.setToken("");
    }

    /** ActivityMain on its "社群" tab once the interest-circle feed has shown its first page. */
    static ActivityController<ActivityMain> communityTab() throws Exception {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        TabLayout tabs = (TabLayout) main.get().findViewById(R.id.main_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        layout(main.get().findViewById(R.id.main_content));
        ListView feed = list(main.get().findViewById(R.id.circle_list));
        Backend.waitFor(() -> posts(feed) != null && posts(feed).getCount() > 0 && !refreshing(feed));
        return main;
    }

    static ListView list(View rhy) {
        return (ListView) rhy.findViewById(R.id.rhy_listview);
    }

    static boolean refreshing(ListView list) {
        return ((SwipeRefreshLayout) list.getParent()).isRefreshing();
    }

    /** The posts of a RhyLayout's list, without its footer. */
    static Adapter posts(ListView list) {
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
    }

    /** The shown row of the post with this content, laid out. */
    static View row(ListView list, String content) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof IntCircle && ((IntCircle) item).getContent().equals(content)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content);
    }

    /** A picture file in the app's picture folder, as the camera or a save leaves it. */
    static java.io.File picture(String name) throws Exception {
        java.io.File dir = new java.io.File(BabyInPalmApplication.getImageDir());
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3A86FF);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The media store as an app with targetSdk 28 sees it (the host's own is the scoped one, which refuses a file path). */
    static class LegacyMediaStore extends android.content.ContentProvider {
        final java.util.List<android.content.ContentValues> rows = new java.util.ArrayList<>();

        static LegacyMediaStore install() {
            LegacyMediaStore store = new LegacyMediaStore();
            org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, store);
            return store;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            rows.add(values);
            return android.net.Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
