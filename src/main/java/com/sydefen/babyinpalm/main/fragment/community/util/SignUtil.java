/*
 * Tells whether the logged-in user has signed in today for a given id. It reads the newest time
 * from the sign table for that id and user, then gives it to FormatSendMessageTime.ToDay. Calls
 * are synchronized on the class.
 */
package com.sydefen.babyinpalm.main.fragment.community.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.FormatSendMessageTime;

/**
 * 判断是否签到过
 */

public class SignUtil {
    /**
     * 读取数据库 判断今日是否签到过
     * @param id 签到对象id
     * @return 是否签到
     */
    public synchronized static boolean isSign(String id) {

        SQLiteDatabase database = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        String sql = "select time from sign where id=? and user_id=? order by time desc";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(LoginDao.user.getId())});
        boolean isSign = false;
        if (cursor.getCount() == 0) {
            isSign = false;
        } else {
            // Rows are sorted by time descending, so the first row holds the latest sign-in; a
            // cursor with no rows gives false.
            cursor.moveToFirst();
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            isSign = FormatSendMessageTime.ToDay(time);
        }

        cursor.close();
        // The database is closed at the end of every call, so each call opens a fresh one.
        database.close();

        return isSign;
    }


}
