/*
 * Handles sign-in against the school server and keeps the signed-in account in the single static
 * user object that other classes read. login sends the phone with an encoded password and stores
 * the returned token. GetInfo fetches the profile with a signed token, and saveUserAll sets the
 * chosen school and role before parsing that profile into user and writing it to the local SQLite
 * user table through saveUser. initUser restores user from that table at start-up, and the
 * getSchools, getSchool and getRols helpers read the same schools array from a server reply.
 * Signed calls send an MD5 of the path plus "?token=" and the token.
 */
package com.sydefen.babyinpalm.common.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.userinfo.entity.School;
import com.sydefen.babyinpalm.userinfo.entity.User;

import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * Shared, mutable account state: the object is never replaced, only its fields are set and
     * cleared.
     */
    public static final User user = new User();

    public static int login(String phone, String password) throws JSONException, IOException {

        // Phone and plain password are stored before the request, so they stay set even when login
        // fails.
        user.setPhone(phone);
        user.setPassword(password);
        StringBuffer bufferUrl = new StringBuffer();
        bufferUrl.append("http://203.0.113.10/yunschool");
        bufferUrl.append("/app/login");
        String encodePassword = encodePassword(phone, password);
        user.setEncodePassword(encodePassword);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", encodePassword);

        String result = OkHttp3Manager.getManager().postString(bufferUrl.toString(), params);
        return parseLoginJson(result);


    }

    /**
     * Base64 of the password followed by the phone; for example, password "pw" with an 11-digit
     * phone encodes a 13-character string. trim drops the line break that Base64.DEFAULT appends.
     */
    private static String encodePassword(String phone, String password) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(password);
        buffer.append(phone);
        String result = buffer.toString();
        byte[] encoded = Base64.encode(result.getBytes(), Base64.DEFAULT);
        return new String(encoded).trim();
    }

    /**
     * Reverses encodePassword by cutting a fixed 11 characters off the decoded text, so it assumes
     * an 11-character phone and never reads its phone argument. A decoded text shorter than 11
     * characters makes delete throw StringIndexOutOfBoundsException.
     */
    public static String decodePassword(String phone, String password) {
        if (password.isEmpty()) {
            return "";
        } else {
            byte[] result = android.util.Base64.decode(password, android.util.Base64.DEFAULT);
            StringBuffer buffer = new StringBuffer(new String(result));
            // 去掉末尾拼接的 11 位字符
            buffer.delete(buffer.length() - 11, buffer.length());
            return buffer.toString();
        }

    }

    /**
     * The token is stored before the code is returned, whatever the code is; getString throws
     * JSONException if the reply has no token.
     */
    private static int parseLoginJson(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        boolean success = object.getBoolean("success");
        int code = object.getInt("code");
        String token = object.getString("token");
        BabyInPalmApplication.setToken(token);

        return code;
    }

    /**
     * Returns the raw profile reply, or on a network error a fixed message that is not JSON, which
     * parseLoginJson2 then fails to parse and ignores.
     */
    public static String GetInfo() {
        try {
            StringBuffer bufferUrl = new StringBuffer();
            bufferUrl.append("http://203.0.113.10/yunschool");
            bufferUrl.append("/app/user/get");
            Map<String, String> params = new HashMap<>();
            params.put("sign", getMD5.MD5Format("/app/user/get" + "?token=" + BabyInPalmApplication.getToken()));
            params.put("token", BabyInPalmApplication.getToken());

            return OkHttp3Manager.getManager().postString(bufferUrl.toString(), params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "连接服务器出错";
    }

    /**
     * Copies profile fields into user and persists them only when success is true and code is 0. A
     * missing key throws partway, which leaves the earlier fields set and nothing saved.
     */
    private static void parseLoginJson2(String result) {
        try {
            JSONObject object = new JSONObject(result);
            boolean success = object.getBoolean("success");
            int code = object.getInt("code");
            if (success == true && code == 0) {
                JSONObject dataObj = object.getJSONObject("data");
                user.setName(dataObj.getString("name"));
                user.setUrl(dataObj.getString("picPath"));
                user.setUrl_scale(dataObj.getString("picScalePath"));
                user.setId(dataObj.getString("id"));
                saveUser();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the first stored row with a non-empty password, which LogoutUtil blanks on logout, so
     * only a still signed-in account is restored. With no such row, user is left as it is.
     */
    public static void initUser() {
        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getReadableDatabase();
        String sql = "select * from user where password!=''";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            user.setRole(cursor.getString(cursor.getColumnIndex("role")));
            user.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            user.setUrl_scale(cursor.getString(cursor.getColumnIndex("url_scale")));
            // The column holds the encoded form, so it is decoded back to the plain password here.
            user.setPassword(decodePassword(user.getName(), cursor.getString(cursor.getColumnIndex("password"))));
            user.setId(cursor.getString(cursor.getColumnIndex("id")));
            School school = new School();
            school.setId(cursor.getString(cursor.getColumnIndex("school_id")));
            school.setName(cursor.getString(cursor.getColumnIndex("school_name")));
            user.setSchool(school);


        }
        db.close();
    }

    /**
     * Role and school become null, so saveUser must not run again until a school is set.
     */
    public static void clearUser() {

        user.setId("");
        user.setName("");
        user.setPassword("");
        user.setPhone("");
        user.setRole(null);
        user.setUrl("");
        user.setEncodePassword("");
        user.setUrl_scale("");
        user.setSchool(null);
    }

    /**
     * School and role must be set first, because saveUser, reached through parseLoginJson2, writes
     * the role and the school id and name.
     */
    public static void saveUserAll(School selectschool, String selectrole, String result) {
        user.setSchool(selectschool);
        user.setRole(selectrole);
        parseLoginJson2(result);
    }

    /**
     * Updates or inserts user by id and requires a non-null school. When a row exists and its name
     * or scaled picture path differs, RongUtils is given the new name and avatar before the row is
     * updated. The password column receives the encoded form, not the plain one.
     */
    public static void saveUser() {

        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        SQLiteDatabase db_reader = BabyInPalmApplication.getDbHelper().getReadableDatabase();
        String sql = "select name,url_scale from user where id=?";
        Cursor cursor = db_reader.rawQuery(sql, new String[]{user.getId()});
        if (cursor.moveToFirst()) {
            String oldName = cursor.getString(0);
            String old_url_scale = cursor.getString(1);
            if (!oldName.equals(user.getName()) || !old_url_scale.equals(user.getUrl_scale())) {
                RongUtils.getInstance().refreshUserInfo(new UserInfo(user.getId(), user.getName(), Uri.parse(user.getUrl_scale())));
            }
            String sql2 = "update user set name=?,url=?,url_scale=?,phone=?,password=?,role=?,school_id=?,school_name=? where id=?";
            db.execSQL(sql2, new Object[]{user.getName(), user.getUrl(), user.getUrl_scale(), user.getPhone(), user.getEncodePassword(), user.getRole(), user.getSchool().getId(), user.getSchool().getName(), user.getId()});

        } else {

            ContentValues cv = new ContentValues();
            cv.put("id", user.getId());
            cv.put("name", user.getName());
            cv.put("phone", user.getPhone());
            cv.put("password", user.getEncodePassword());
            cv.put("role", user.getRole());
            cv.put("url", user.getUrl());
            cv.put("url_scale", user.getUrl_scale());
            cv.put("school_id", user.getSchool().getId());
            cv.put("school_name", user.getSchool().getName());
            db.insert("user", null, cv);

        }
        db_reader.close();
        db.close();
    }

    /**
     * On malformed JSON, the schools parsed so far are returned, possibly none.
     */
    public static List<School> getSchools(String result) {
        List<School> scs = new ArrayList<>();
        try {
            JSONObject ob = new JSONObject(result);
            JSONObject dataobj = ob.getJSONObject("data");
            JSONArray schools = dataobj.getJSONArray("schools");
            for (int i = 0; i < schools.length(); i++) {
                School school = new School();
                school.setName(schools.getJSONObject(i).getString("name"));
                school.setId(schools.getJSONObject(i).getString("id"));
                scs.add(school);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return scs;
    }

    /**
     * Returns the first school whose name matches exactly, or null when none matches or the JSON
     * is malformed.
     */
    public static School getSchool(String name, String result) {
        JSONObject ob = null;
        try {
            ob = new JSONObject(result);
            JSONObject dataobj = ob.getJSONObject("data");
            JSONArray schools = dataobj.getJSONArray("schools");
            for (int i = 0; i < schools.length(); i++) {

                if (name.equals(schools.getJSONObject(i).getString("name"))) {
                    School school = new School();
                    school.setName(schools.getJSONObject(i).getString("name"));
                    school.setId(schools.getJSONObject(i).getString("id"));
                    return school;
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Roles of every school with this name are collected, so repeated names add all their roles;
     * an error returns the roles gathered so far.
     */
    public static List<String> getRols(String name, String result) {
        JSONObject ob = null;
        List<String> roles = new ArrayList<>();
        try {
            ob = new JSONObject(result);
            JSONObject dataobj = ob.getJSONObject("data");
            JSONArray schools = dataobj.getJSONArray("schools");
            for (int i = 0; i < schools.length(); i++) {
                if (schools.getJSONObject(i).getString("name").equals(name)) {
                    JSONArray rolearray = schools.getJSONObject(i).getJSONArray("roles");
                    for (int j = 0; j < rolearray.length(); j++) {
                        roles.add(rolearray.getString(j));
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return roles;
    }

    /**
     * Sends a signed GET with the role URL-encoded as UTF-8 and school_id appended as given. It
     * returns the reply's code, or -5 when the request fails or the reply lacks a numeric code.
     */
    public static int ChangeRole(String school_id, String role) {
        StringBuffer buffer = new StringBuffer();

        try {
            buffer.append("http://203.0.113.10/yunschool").append("/app/changerole").append("?sign=").append(getMD5.MD5Format("/app/changerole" + "?token=" + BabyInPalmApplication.getToken())).append("&token=").append(BabyInPalmApplication.getToken()).append("&school_id=").append(school_id).append("&role=").append(URLEncoder.encode(role, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        try {
            String result = OkHttp3Manager.getManager().getString(buffer.toString());
            JSONObject object = new JSONObject(result);
            return object.getInt("code");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -5;


    }

}
