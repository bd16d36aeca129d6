/*
 * Fetches the school's contacts of one kind, keeps them in the static list datas and rewrites the
 * matching SQLite table with them. getData signs a form with the MD5 of path and token, posts it
 * with the token and school id, and hands the reply to parseJson with the table name; parseJson
 * copies rows only when the reply's code is 0 and returns that code either way. A logged-in user
 * whose school is set is needed first.
 */
package com.sydefen.babyinpalm.talk.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.talk.entity.ConnectData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConnectorDao {
    /**
     * The contacts of the last successful load; replaced as a whole.
     */
    public static List<ConnectData> datas = new ArrayList<>();

    /**
     * Loads the contacts from the url (e.g. /app/teacher/get) and keeps them in the table of their kind, where the
     * chat finds their names and pictures: type 0 teachers (tea_connect), any other parents (par_connect).
     */
    public static int getData(String url, int type) throws IOException, JSONException {
        String path = url.substring(url.indexOf("/app/"));
        Map<String, String> map = new HashMap<>();
        map.put("sign", getMD5.MD5Format(path + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        map.put("school_id", LoginDao.user.getSchool().getId());
        String result = OkHttp3Manager.getManager().postString(url, map);
        return parseJson(result, type == 0 ? "tea_connect" : "par_connect");
    }

    private static int parseJson(String result, String table) throws JSONException {
        JSONObject resObj = new JSONObject(result);
        int code = resObj.getInt("code");
        if (code == 0) {
            List<ConnectData> list = new ArrayList<>();
            JSONArray array = resObj.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ConnectData data = new ConnectData();
                // getString throws JSONException on a missing key, which leaves both datas and the
                // table as they were, since they change only after every row has been read.
                data.setId(obj.getString("id"));
                data.setName(obj.getString("name"));
                data.setUrl_scale(obj.getString("picScalePath"));
                list.add(data);
            }
            datas = list;
            SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getWritableDatabase();
            // The table is emptied before the rows go in, so it ends holding exactly this reply's
            // contacts.
            db.delete(table, null, null);
            for (ConnectData data : list) {
                ContentValues cv = new ContentValues();
                cv.put("id", data.getId());
                cv.put("name", data.getName());
                cv.put("url_scale", data.getUrl_scale());
                db.insert(table, null, cv);
            }
        }
        return code;
    }
}
