/*
 * Holds the signed-in user in one shared static User object and moves it between the server, the
 * local SQLite user table and the push tag manager. login posts the phone and a Base64 form of
 * password plus phone; on success parseLoginJson stores the token and the joined class ids.
 * GetInfo fetches profile JSON, and saveUserAll passes it through parseLoginJson2 into user and
 * then into saveUser, which updates or inserts the row by id. initUser reloads a stored row that
 * still has a password, and clearUser resets the fields in memory. getSchools, getSchool and
 * getRols read school lists out of a JSON result string.
 */
package com.sydefen.babyinpalm.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.userinfo.entity.School;
import com.sydefen.babyinpalm.userinfo.entity.User;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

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

public class LoginDao {

    /**
     * Single shared instance that every method here reads and writes. It is final, so callers keep
     * the same reference, and clearUser resets its fields rather than replacing the object.
     */
    public static final User user=new User();

    /**
     * The raw phone and password are stored on user before the request, so they stay set even if
     * the call or the parsing throws. Returns the server's code field. IOException and
     * JSONException reach the caller.
     */
    public static int login(String phone,String password) throws JSONException, IOException {
        user.setPhone(phone);
        user.setPassword(password);
        StringBuffer bufferUrl = new StringBuffer();
        bufferUrl.append("http://203.0.113.7/yunschool");
        bufferUrl.append("/app/login/new");
        // The encoded form is also kept on user because saveUser writes it, not the raw password,
        // into the password column.
        String encodePassword = encodePassword(phone, password);
        user.setEncodePassword(encodePassword);
        Map<String,String> params=new HashMap<>();
        params.put("phone",phone);
        params.put("password",encodePassword);
        String result = OkHttp3Manager.getManager().postString(bufferUrl.toString(),params);
        return parseLoginJson(result);
    }

    /**
     * Joins password first and name second, then Base64-encodes the platform-default bytes. trim
     * drops the line break that Base64.DEFAULT adds. For example, password "ab" and name "12"
     * encode the string "ab12".
     */
    private static String encodePassword(String name, String password) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(password);
        buffer.append(name);
        String result = buffer.toString();
        return Base64.encodeToString(result.getBytes(), Base64.DEFAULT).trim();
    }

    /**
     * Reverses encodePassword for a stored value. Empty input returns an empty string without
     * decoding; otherwise the decoded text is cut from its end.
     */
    public static String decodePassword(String name, String encodeStr) {
       if(encodeStr.isEmpty())
           return "";
        byte[] result = Base64.decode(encodeStr, Base64.DEFAULT);
        StringBuilder buffer =new StringBuilder(new String(result));
        // strip the trailing 11 characters appended after the password
        buffer.delete(buffer.length() - 11, buffer.length());
        return buffer.toString();
    }

    /**
     * Throws JSONException if success or code is missing. The token and classIds are read only
     * when success is true, but the code is returned either way, so callers must check it.
     */
    private static int parseLoginJson(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        boolean success = object.getBoolean("success");
        int code=object.getInt("code");
        if(success) {
             JSONObject data=object.getJSONObject("data");
             String token=data.getString("token");
            JSONArray classarray=data.getJSONArray("classIds");
            StringBuilder sb=new StringBuilder();
            // Builds a comma-separated string of class ids, skipping null, empty and "null"
            // entries, and registers each kept id as a push tag with an empty callback. For
            // example, ["3","","7"] gives "3," and then "3,7".
            for(int i=0;i<classarray.length();i++){
                if(classarray.getString(i)==null||classarray.getString(i).isEmpty()||classarray.getString(i).equals("null"))
                     continue;
                if(i==classarray.length()-1)
                    sb.append(classarray.getString(i));
                else
                sb.append(classarray.getString(i)).append(",");
                BabyInPalmApplication.mPushAgent.getTagManager().add(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean b, ITagManager.Result result) {

                    }
                },classarray.getString(i));
            }
            // The token is stored for the whole application; later requests read it back through
            // getToken to build their sign and token parameters.
            LoginDao.user.setClassids(sb.toString());
            BabyInPalmApplication.setToken(token);
        }
        return code;
    }

    /**
     * Posts the token and an MD5 sign, and returns the raw response body for saveUserAll to parse.
     * On IOException it returns a fixed message string instead of JSON, and parseLoginJson2 then
     * fails on it and logs the error.
     */
    public static String GetInfo() {
        try {
            StringBuffer bufferUrl = new StringBuffer();
            bufferUrl.append("http://203.0.113.7/yunschool");
            bufferUrl.append("/app/user/get");
            Map<String,String> params=new HashMap<>();
            // The signed string is the request path followed by ?token= and the token, so it must
            // match the path being posted to.
            params.put("sign", getMD5.MD5Format("/app/user/get?token=" + BabyInPalmApplication.getToken()));
            params.put("token", BabyInPalmApplication.getToken());
           return OkHttp3Manager.getManager().postString(bufferUrl.toString(),params);
        } catch (IOException e) {
            e.printStackTrace();
            return "连接中请稍等";
        }
    }
    /**
     * Fills name, picture paths and id from data, and saves only when success is true and code is
     * 0. Any JSON error is logged, and user may be left partly updated.
     */
    private static void parseLoginJson2(String result){
        try {
            JSONObject object = new JSONObject(result);
            boolean success = object.getBoolean("success");
            int code=object.getInt("code");
            if(success&&code==0){
                JSONObject dataObj=object.getJSONObject("data");
                LoginDao.user.setName(dataObj.getString("name"));
                LoginDao.user.setUrl(dataObj.getString("picPath"));
                LoginDao.user.setUrl_scale(dataObj.getString("picScalePath"));
                LoginDao.user.setId(dataObj.getString("id"));
                saveUser();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the first stored user whose password is not empty; logout empties that column, so a
     * logged-out row is skipped. The stored password is decoded back to its plain form, while the
     * encoded field is left unset. If no row matches, user keeps its current values.
     */
    public static void initUser() {
        SQLiteDatabase db= BabyInPalmApplication.getDbHelper().getReadableDatabase();
         String sql="select * from user where password!=''";
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor.moveToFirst()){
            LoginDao.user.setName(cursor.getString(cursor.getColumnIndex("name")));
            LoginDao.user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            LoginDao.user.setRole(cursor.getString(cursor.getColumnIndex("role")));
            LoginDao.user.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            LoginDao.user.setUrl_scale(cursor.getString(cursor.getColumnIndex("url_scale")));
            LoginDao.user.setPassword(decodePassword(user.getName(),
                    cursor.getString(cursor.getColumnIndex("password"))));
            LoginDao.user.setId(cursor.getString(cursor.getColumnIndex("id")));
            School school=new School();
            school.setId(cursor.getString(cursor.getColumnIndex("school_id")));
            school.setName(cursor.getString(cursor.getColumnIndex("school_name")));
            LoginDao.user.setSchool(school);
            String ids = cursor.getString(cursor.getColumnIndex("classids"));
            LoginDao.user.setClassids(ids);
        }
        db.close();
    }
    /**
     * Resets the fields in memory only and leaves the database row untouched. Role and school
     * become null rather than empty.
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
        user.setClassids("");
    }

    /**
     * School and role must be set before parseLoginJson2 runs, because it may call saveUser, which
     * reads both.
     */
    public static void saveUserAll(School selectschool, String selectrole, String result) {
        LoginDao.user.setSchool(selectschool);
        LoginDao.user.setRole(selectrole);
        parseLoginJson2(result);
    }

    /**
     * Updates the row whose id matches user's id, or inserts a new one. Both branches write the
     * encoded password and the school's id and name, so getSchool() must not be null when this
     * runs.
     */
    public static void saveUser() {
        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        SQLiteDatabase db_reader= BabyInPalmApplication.getDbHelper().getReadableDatabase();
        String sql="select name,url_scale from user where id=?";
        Cursor cursor = db_reader.rawQuery(sql, new String[]{LoginDao.user.getId()});
        if(cursor.moveToFirst()){
            String oldName=cursor.getString(0);
            String old_url_scale=cursor.getString(1);
            if(oldName.equals(LoginDao.user.getName())&&old_url_scale.equals(LoginDao.user.getUrl_scale()))
                ;
            sql = "update user set name=?,url=?,url_scale=?,phone=?,password=?,role=?,school_id=?,school_name=?,classids=? where id=?";
            db.execSQL(sql, new Object[]{LoginDao.user.getName(), LoginDao.user.getUrl(),
                    LoginDao.user.getUrl_scale(), LoginDao.user.getPhone(), LoginDao.user.getEncodePassword(), LoginDao.user.getRole(),
                    LoginDao.user.getSchool().getId(), LoginDao.user.getSchool().getName(),
                    LoginDao.user.getClassids(), LoginDao.user.getId()});
        }else{
            ContentValues cv = new ContentValues();
            cv.put("id", LoginDao.user.getId());
            cv.put("name", LoginDao.user.getName());
            cv.put("phone", LoginDao.user.getPhone());
            cv.put("password", LoginDao.user.getEncodePassword());
            cv.put("role", LoginDao.user.getRole());
            cv.put("url", LoginDao.user.getUrl());
            cv.put("url_scale", LoginDao.user.getUrl_scale());
            cv.put("school_id", LoginDao.user.getSchool().getId());
            cv.put("school_name", LoginDao.user.getSchool().getName());
            cv.put("classids", LoginDao.user.getClassids());
            db.insert("user", null, cv);
        }
        db_reader.close();
        db.close();
    }

    /**
     * Parses data.schools into School objects with name and id. On a JSON error the schools parsed
     * so far are returned, which may be none.
     */
    public static List<School> getSchools(String result) {
        List<School> scs=new ArrayList<>();
        try {
            JSONObject object=new JSONObject(result);
            JSONArray schools= object.getJSONObject("data").getJSONArray("schools");
            for(int i=0;i<schools.length();i++){
                School school=new School();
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
     * Returns the first school whose name equals name. Returns null when none matches or the JSON
     * cannot be parsed.
     */
    public static School getSchool(String name,String result) {
        try {
            JSONObject object=new JSONObject(result);
            JSONArray schools= object.getJSONObject("data").getJSONArray("schools");
            for(int i=0;i<schools.length();i++){
                if(name.equals(schools.getJSONObject(i).getString("name")))
                {
                    School school=new School();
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
     * Collects the roles of every school entry whose name matches, so entries sharing a name add
     * their roles together. On a JSON error the roles collected so far are returned.
     */
    public static List<String> getRols(String name,String result) {
        List<String> roles=new ArrayList<>();
        try {
            JSONObject object=new JSONObject(result);
            JSONArray schools= object.getJSONObject("data").getJSONArray("schools");
            for(int i=0;i<schools.length();i++){
                if(schools.getJSONObject(i).getString("name").equals(name)){
                    JSONArray rolearray=schools.getJSONObject(i).getJSONArray("roles");
                    for(int j=0;j<rolearray.length();j++){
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
     * Sends a GET with sign, token, school id and URL-encoded role as query parameters, and
     * returns the server's code. Returns -5 when the request or the JSON parsing fails.
     */
    public static int ChangeRole(String school_id,String role){
        StringBuffer buffer=new StringBuffer();
        try {
            buffer.append("http://203.0.113.7/yunschool").append("/app/changerole");
            buffer.append("?sign=").append(getMD5.MD5Format("/app/changerole?token="+BabyInPalmApplication.getToken()));
            buffer.append("&token=").append(BabyInPalmApplication.getToken());
            buffer.append("&school_id=").append(school_id);
            // If UTF-8 encoding throws, the request still goes out with an empty role value.
            buffer.append("&role=").append(URLEncoder.encode(role, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            String result = OkHttp3Manager.getManager().getString(buffer.toString());
            return new JSONObject(result).getInt("code");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  -5;
    }

}
