/*
 * Fetches the music groups of one type from the server and keeps them in the shared static list
 * musicListDatas. It also mirrors them to the local SQLite tables music_group and music. getData
 * posts the type, reads the whole reply and hands it to parseNewJson, which refills the list only
 * when the reply's code is 0. On code 0, saveDb replaces that type's stored rows with the new
 * list; on any other code, getLocalDb rebuilds the list from the stored rows instead. Callers read
 * musicListDatas after getData returns.
 */
package com.sydefen.babyinpalm.music.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.music.model.MusicData;
import com.sydefen.babyinpalm.music.model.MusicListData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMusicDataUtil {
    public static String url = ""; // 音乐接口地址
    static{
        // Runs once, when the class loads, joining the server base and the music path; getData
        // posts to the result.
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append("http://203.0.113.10/yunschool");
        urlBuf.append("/app/music");
        url = urlBuf.toString();
    }
    /**
     * Cleared and refilled by parseNewJson on success or by getLocalDb otherwise; saveDb writes
     * out whatever it holds.
     */
    public static List<MusicListData> musicListDatas = new ArrayList<>();

    /**
     * Returns the server code. 0 means the list holds fresh server data that has been saved. Any
     * other value, including -2 for an unparsable reply, means the list was reloaded from the
     * database for this type. An IOException from the request or the read propagates before either
     * branch runs, so the list is left untouched.
     */
    public static int getData(String type) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("music_type", type);
        InputStream in = OkHttp3Manager.getManager().postInputSream(url, map);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuffer buf = new StringBuffer();
        String result;
        // Each line is prefixed with CRLF, so the text starts with a line break; the JSON parser
        // skips this leading whitespace.
        while ((result = reader.readLine()) != null) {
            buf.append("\r\n");
            buf.append(result);
        }
        reader.close();
        int state;
        String jsonStr = buf.toString();
        state = parseNewJson(jsonStr);
        if (state == 0) {
            saveDb(type);
        }else{
            getLocalDb(type);
        }
        return state;
    }

    /**
     * Builds one MusicListData per music_group row of the given type, then queries the music rows
     * whose music_group_id equals that group's id. pic_path is read back into url, matching what
     * saveDb writes. If no rows match, the list ends empty.
     */
    private static void getLocalDb(String type){
        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getReadableDatabase();
        musicListDatas.clear();
        String sql = "select id,name,pic_path,detail from music_group where music_type=?";
        Cursor cursor = db.rawQuery(sql, new String[]{type});
        while(cursor.moveToNext()){
            MusicListData musicListData = new MusicListData();
            musicListData.id = cursor.getString(0);
            musicListData.title = cursor.getString(1);
            musicListData.url = cursor.getString(2);
            musicListData.detail = cursor.getString(3);
            List<MusicData> musicDatas = new ArrayList<>();
            sql = "select id,name,url from music where music_group_id=?";
            Cursor cursorChild = db.rawQuery(sql, new String[]{musicListData.id});
            while(cursorChild.moveToNext()){
                MusicData musicData = new MusicData();
                musicData.id = cursorChild.getString(0);
                musicData.name = cursorChild.getString(1);
                musicData.url = cursorChild.getString(2);
                musicDatas.add(musicData);
            }
            musicListData.musicDatas = musicDatas;
            musicListDatas.add(musicListData);
        }
        db.close();
    }

    /**
     * clearDb runs first, so this type's rows from an earlier save are replaced rather than added
     * to. Each group becomes one music_group row tagged with the type, and each of its songs
     * becomes a music row linked by the group id. A group with null musicDatas gets only its group
     * row.
     */
    private static void saveDb(String type){
        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        clearDb(db,type);
        for(int i = 0;i < musicListDatas.size();i++){
            MusicListData data = musicListDatas.get(i);
            String sql = "insert into music_group(id,name,pic_path,detail,music_type) values(?,?,?,?,?)";
            db.execSQL(sql, new Object[]{data.id,data.title,data.url,data.detail,type});
            if(data.musicDatas != null){
                for(int j = 0;j < data.musicDatas.size();j++){
                    MusicData musicData = data.musicDatas.get(j);
                    sql = "insert into music(id,name,url,music_group_id) values(?,?,?,?)";
                    db.execSQL(sql, new Object[]{musicData.id,musicData.name,musicData.url,data.id});
                }
            }
        }
        db.close();
    }

    /**
     * Songs are deleted first because they are found through their group's music_type. Deleting
     * the groups first would empty the subquery and leave those songs behind.
     */
    private static void clearDb(SQLiteDatabase db,String type){
        String sql = "delete from music where music_group_id in(select id from music_group where music_type=?)";
        db.execSQL(sql, new Object[]{type});
        sql = "delete from music_group where music_type=?";
        db.execSQL(sql, new Object[]{type});
    }

    /**
     * Reads code and, only when it is 0, clears musicListDatas and refills it from data.groups.
     * Each group's pic_path is mapped to url, and each entry of musics becomes a MusicData. Any
     * JSONException, from malformed text or a missing key, yields -2. If it is thrown mid-loop,
     * the list keeps the groups parsed so far.
     */
    private static int parseNewJson(String json) {
        int state = 0;
        try {
            JSONObject obj = new JSONObject(json);
            state = obj.getInt("code");
            if (state == 0) {
                musicListDatas.clear();
                JSONObject data = obj.getJSONObject("data");
                JSONArray groupsArr = data.getJSONArray("groups");
                for (int i = 0; i < groupsArr.length(); i++) {
                    JSONObject groupObj = groupsArr.getJSONObject(i);
                    String group_id = groupObj.getString("id");
                    String group_name = groupObj.getString("name");
                    String group_detail = groupObj.getString("detail");
                    String group_pic_path = groupObj.getString("pic_path");
                    MusicListData musicListData = new MusicListData();
                    musicListData.id = group_id;
                    musicListData.title = group_name;
                    musicListData.detail = group_detail;
                    musicListData.url = group_pic_path;
                    List<MusicData> musicDatas = new ArrayList<>();
                    // On Android's org.json, a JSON null reads back as the string "null", so such
                    // a group keeps an empty song list instead of failing in getJSONArray.
                    if (!groupObj.getString("musics").equals("null")) {
                        JSONArray musicsArr = groupObj.getJSONArray("musics");
                        for (int j = 0; j < musicsArr.length(); j++) {
                            JSONObject musicObj = musicsArr.getJSONObject(j);
                            String songId = musicObj.getString("id");
                            String songName = musicObj.getString("name");
                            String songUrl = musicObj.getString("url");
                            MusicData musicData = new MusicData();
                            musicData.id = songId;
                            musicData.name = songName;
                            musicData.url = songUrl;
                            musicDatas.add(musicData);
                        }
                    }
                    musicListData.musicDatas = musicDatas;
                    musicListDatas.add(musicListData);
                }
            }
        } catch (JSONException e) {
            state = -2;
            e.printStackTrace();
        }
        return state;
    }
}
