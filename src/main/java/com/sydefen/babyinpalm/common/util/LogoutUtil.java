/*
 * Signs the user out on the server. Only when the server answers with code 0 does it end the local
 * session: it clears the HTTP session, blanks the stored password for the current user so initUser
 * will not restore them, then resets the in-memory user.
 */
package com.sydefen.babyinpalm.common.util;

import android.database.sqlite.SQLiteDatabase;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;

import java.io.IOException;

import org.json.JSONException;

public class LogoutUtil {

    public static int logout() throws JSONException, IOException {
        StringBuffer bufferUrl = new StringBuffer();
        bufferUrl.append("http://203.0.113.10/yunschool");
        bufferUrl.append("/app/logout");
        bufferUrl.append("?sign=").append(getMD5.MD5Format("/app/logout" + "?token=" + BabyInPalmApplication.getToken()));
        bufferUrl.append("&token=").append(BabyInPalmApplication.getToken());
        String result = OkHttp3Manager.getManager().getString(bufferUrl.toString());
        int code = HttpUtilsWithSession.parseJson(result);
        if (code == 0) {
            clearUser();
        }


        return code;
    }

    private static void clearUser() {
        HttpUtilsWithSession.clearSession();
        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        String sql = "update user set password=? where id=?";
        // This update must run before LoginUtil.clearUser, which empties the id used in the where
        // clause.
        db.execSQL(sql, new Object[]{"", LoginUtil.user.getId()});
        db.close();

        LoginUtil.clearUser();
    }
}
