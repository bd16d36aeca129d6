/*
 * Calls the server's logout, WeChat config and unread endpoints, each signed with the MD5 of its
 * path plus ?token= and the token. A logout that returns code 0 clears the session, empties the
 * stored password in the current user's row so initUser skips it, resets LoginDao.user and empties
 * the cached course and recipe collections. The unread calls read school, id and role from
 * LoginDao.user, so a school must be set before they run.
 */
package com.sydefen.babyinpalm.common.dao;

import android.database.sqlite.SQLiteDatabase;

import com.sydefen.babyinpalm.babyrecipes.dao.BabyRepiesDao;
import com.sydefen.babyinpalm.class_record.dao.ClassRecordDao;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.HttpUtilsWithSession;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LogoutDao {
    /**
     * Only code 0 triggers the local clean-up; any other code leaves the session, the database and
     * user as they were.
     */
    public static int logout() throws JSONException, IOException {
        StringBuffer bufferUrl = new StringBuffer();
        bufferUrl.append("http://203.0.113.7/yunschool");
        bufferUrl.append("/app/logout");
        bufferUrl.append("?sign=").append(getMD5.MD5Format("/app/logout?token=" + BabyInPalmApplication.getToken()));
        bufferUrl.append("&token=").append(BabyInPalmApplication.getToken());
        String result = OkHttp3Manager.getManager().getString(bufferUrl.toString());
        int code = HttpUtilsWithSession.parseJson(result);
        if (code==0)
            clearUser();
        return code;
    }

    /**
     * Order matters: the row is updated using LoginDao.user's id before LoginDao.clearUser blanks
     * that id.
     */
    private static void clearUser() {
        HttpUtilsWithSession.clearSession();
        SQLiteDatabase db= BabyInPalmApplication.getDbHelper().getWritableDatabase();
        String sql="update user set password=? where id=?";
        db.execSQL(sql,new Object[]{"", LoginDao.user.getId()});
        db.close();
        LoginDao.clearUser();
        if(ClassRecordDao.courses!=null)
            ClassRecordDao.courses.clear();
        if(BabyRepiesDao.map!=null)
             BabyRepiesDao.map.clear();
    }

    /**
     * Returns the code parsed by HttpUtilsWithSession.parseJson; the response body itself is not
     * kept.
     */
    public static int wx_config() throws JSONException, IOException {
        StringBuffer bufferUrl = new StringBuffer();
        bufferUrl.append("http://203.0.113.7/yunschool");
        bufferUrl.append("/app/wx_config");
        bufferUrl.append("?sign=").append(getMD5.MD5Format("/app/wx_config?token=" + BabyInPalmApplication.getToken()));
        bufferUrl.append("&token=").append(BabyInPalmApplication.getToken());
        bufferUrl.append("&url=").append("http://www.kinder-portal.example/wechat");
        String result = OkHttp3Manager.getManager().getString(bufferUrl.toString());
        return HttpUtilsWithSession.parseJson(result);
    }
    /**
     * Reads the school id straight from LoginDao.user, so user must have a school; the role is
     * appended as stored.
     */
    public static int app_unread() throws JSONException, IOException {
        StringBuffer bufferUrl = new StringBuffer();
        bufferUrl.append("http://203.0.113.7/yunschool");
        bufferUrl.append("/app/unread/get");
        bufferUrl.append("?sign=").append(getMD5.MD5Format("/app/unread/get?token=" + BabyInPalmApplication.getToken()));
        bufferUrl.append("&token=").append(BabyInPalmApplication.getToken());
        bufferUrl.append("&school_id=").append(LoginDao.user.getSchool().getId());
        bufferUrl.append("&person_id=").append(LoginDao.user.getId());
        bufferUrl.append("&role=").append(LoginDao.user.getRole());
        String result = OkHttp3Manager.getManager().getString(bufferUrl.toString());
        return HttpUtilsWithSession.parseJson(result);
    }
    /**
     * Same endpoint family as app_unread, but sent as a POST form with role fixed to 1. Returns
     * the raw response body rather than a code.
     */
    public static String app_unread_post() throws JSONException, IOException{
        StringBuilder builder=new StringBuilder();
        builder.append("http://203.0.113.7/yunschool");
        builder.append("/app/unread");
        Map<String,String> params=new HashMap<>();
        params.put("token",BabyInPalmApplication.getToken());
        // the signature covers only the path part of the URL
        params.put("sign",getMD5.MD5Format(builder.toString().replaceAll
                ("http://203.0.113.7/yunschool","")+"?token="+BabyInPalmApplication.getToken()));
        params.put("school_id",LoginDao.user.getSchool().getId());
        params.put("person_id",LoginDao.user.getId());
        params.put("role","1");
        return OkHttp3Manager.getManager().postString(builder.toString(),params);
    }

}
