package com.sydefen.babyinpalm.feeds;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityDataList;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.userinfo.entity.School;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import schoolserver.Store;

/** Test support for the feeds: logging in as the app does, and the rows of a feed list. */
public class Feeds {
    /** Logs in with the seed's password on the user's first school and role, as the login screen does. */
    public static void login(String phone) throws Exception {
        assertEquals(0, LoginDao.login(phone, "12345678"));
        String info = LoginDao.GetInfo();
        School school = LoginDao.getSchools(info).get(0);
        String role = LoginDao.getRols(school.getName(), info).get(0);
        assertEquals(0, LoginDao.ChangeRole(school.getId(), role));
        LoginDao.saveUserAll(school, role, info);
    }

    public static void visitor() {
        LoginDao.clearUser();
        BabyInPalmApplication.setToken("");
    }

    /** A feed list as ActivityMain opens it, once its first page (of rows rows, if not negative) has come. */
    static ActivityDataList open(int type, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDataList.class).putExtra("type", type);
        final ActivityDataList list = Robolectric.buildActivity(ActivityDataList.class, intent).setup().get();
        Backend.waitFor(() -> (rows < 0 || list.mList.size() == rows) && !refreshing(list));
        return list;
    }

    static boolean refreshing(ActivityDataList list) {
        return ((android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.rhy_refresh)).isRefreshing();
    }

    static ListView listView(View root) {
        return (ListView) root.findViewById(R.id.rhy_listview);
    }

    /** The shown row of the list at the position, laid out. */
    static View row(View root, int position) {
        ListView listView = listView(root);
        root.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.getRootView().layout(0, 0, 480, 4000);
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    /** A new post of the school s1, made now, as another client would have sent it. */
    static Store.Post seed(String id, String userId, String content) {
        Store.Post p = new Store.Post();
        p.id = id;
        p.schoolId = "s1";
        p.userId = userId;
        p.content = content;
        p.time = System.currentTimeMillis();
        return p;
    }

    /** A picture file in the app's picture folder, as the camera or a save leaves it. */
    public static java.io.File picture(String name) throws Exception {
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

    /**
     * The media store of a device as an app with targetSdk 28 sees it (the host's own fake is the
     * scoped one of newer apps, which refuses a file path): it keeps the rows it is given.
     */
    public static class LegacyMediaStore extends android.content.ContentProvider {
        public final java.util.List<android.content.ContentValues> rows = new java.util.ArrayList<>();

        public static LegacyMediaStore install() {
            LegacyMediaStore store = new LegacyMediaStore();
            org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, store);
            return store;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            rows.add(values);
            return android.net.Uri.withAppendedPath(uri, String.valueOf(rows.size()));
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

    static Store.Post post(java.util.List<Store.Post> board, String id) {
        return Store.first(board, p -> p.id.equals(id));
    }
}
