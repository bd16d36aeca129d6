package com.sydefen.babyinpalm.forleave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.MultiSelectImageActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.userinfo.entity.School;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Test support for the leave tests: logging in as the app does, texts on screen, pictures to pick. */
class Leave {
    /** Logs in and takes the school 阳光幼儿园 and the role, as the login screen does. */
    static void login(String phone, String role) throws Exception {
        assertEquals(0, LoginDao.login(phone, "12345678"));
        String info = LoginDao.GetInfo();
        School school = LoginDao.getSchool("阳光幼儿园", info);
        assertEquals(0, LoginDao.ChangeRole(school.getId(), role));
        LoginDao.saveUserAll(school, role, info);
    }

    static void visitor() {
        LoginDao.clearUser();
        BabyInPalmApplication.setToken("");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A picture file in the app's picture folder, as the camera leaves it. */
    static void picture(String name) throws Exception {
        File dir = new File(BabyInPalmApplication.getImageDir());
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2A9D8F);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Picks count pictures through the "add" tile (the last one) and the picker. */
    static void addPictures(Activity form, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            picture("pick" + i + ".jpg");
        }
        GridView grid = (GridView) form.findViewById(R.id.imageGridView);
        tap(grid, grid.getAdapter().getCount() - 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_bottom).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivity(); // the same start, in the other list
        MultiSelectImageActivity picker = Robolectric.buildActivity(MultiSelectImageActivity.class, toPicker.intent).setup().get();
        for (int i = 0; i < count; i++) {
            tap((GridView) picker.findViewById(R.id.image_grid), i);
        }
        picker.findViewById(R.id.edit_2_u).performClick();
        shadowOf(form).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
