/*
 * Loads the music groups of one type from the server into the static list musicListDatas, and
 * mirrors them in the SQLite tables music_group and music. getData posts the type and reads the
 * whole reply. parseNewJson refills the list only when the reply's code is 0. On success saveDb
 * replaces that type's rows with the list; on any other code getLocalDb rebuilds the list from the
 * stored rows. One static list serves every type, so it holds whichever type was loaded last.
 */
package com.sydefen.babyinpalm.music.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.music.entity.MusicData;
import com.sydefen.babyinpalm.music.entity.MusicListData;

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

public class GetMusicDataDao {

    /**
     * Groups of the last loaded type, each with its songs; getData and getLocalDb rewrite it.
     */
    public static List<MusicListData> musicListDatas = new ArrayList<MusicListData>();

    public static String url = "";
    static{
        // Joins the base address and the music path once, when the class loads.
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://203.0.113.10/yunschool").append("/app/music");
        url = buffer.toString();
    }

    /**
     * Returns parseNewJson's code. An IOException from the post or the read propagates before the
     * database is touched.
     */
    public static int getData(String type) throws IOException {
        Map<String,String> params = new HashMap<>();
        params.put("music_type",type);
        InputStream inputStream = OkHttp3Manager.getManager().postInputSream(url,params);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuffer resultBuffer = new StringBuffer();
        String tempDataString = "";
        // Each line is prefixed with CRLF, so the text starts with a line break; JSONObject skips
        // that leading whitespace.
        while ((tempDataString = in.readLine()) != null) {
            resultBuffer.append("\r\n");
            resultBuffer.append(tempDataString);
        }
        in.close();
        int result = parseNewJson(resultBuffer.toString());
        // A code of 0 saves the fresh list. Any other code, including -2 for a bad reply, loads
        // the stored rows, but the non-zero code is still returned.
        if(result==0) {
            saveDb(type);
        }else{
            getLocalDb(type);
        }
        return result;
    }

    /**
     * 取数据库数据
     */
    public static void getLocalDb(String type){
        SQLiteDatabase db_reader = BabyInPalmApplication.getDbHelper().getReadableDatabase();
        // Cleared first, so a type with no stored rows yields an empty list.
        musicListDatas.clear();
        String sql = "select id,name,pic_path,detail from music_group where music_type=?";
        Cursor cursor = db_reader.rawQuery(sql,new String[]{type});
        while(cursor.moveToNext()){
            MusicListData group = new MusicListData();
            group.id = cursor.getString(0);
            group.title = cursor.getString(1);
            group.url = cursor.getString(2);
            group.detail = cursor.getString(3);

            List<MusicData> musicDatas = new ArrayList<MusicData>();

            String sql1 = "select id,name,url from music where music_group_id=?";
            // One extra query runs per group to collect that group's songs.
            Cursor cursor1 = db_reader.rawQuery(sql1,new String[]{group.id});

            while(cursor1.moveToNext()){
                MusicData data = new MusicData();
                data.id = cursor1.getString(0);
                data.name = cursor1.getString(1);
                data.url = cursor1.getString(2);

                musicDatas.add(data);
            }
            group.musicDatas = musicDatas;
            musicListDatas.add(group);
        }
        db_reader.close();
    }

    private static void saveDb(String type){
        SQLiteDatabase db_writer = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        // Rows of this type are removed before inserting, so saving the same type twice does not
        // duplicate groups or songs.
        clearDb(db_writer,type);
        for(int i=0;i<musicListDatas.size();i++){
            MusicListData group = musicListDatas.get(i);
            String sql = "insert into music_group(id,name,pic_path,detail,music_type) values(?,?,?,?,?)";
            db_writer.execSQL(sql,new Object[]{
                    group.id,group.title,group.url,group.detail,type
            });

            // parseNewJson always sets a list here, but the check also allows groups built
            // elsewhere without songs.
            if(group.musicDatas!=null) {
                for (int j = 0; j < group.musicDatas.size(); j++) {
                    MusicData data = group.musicDatas.get(j);
                    sql = "insert into music(id,name,url,music_group_id) values(?,?,?,?)";
                    db_writer.execSQL(sql, new Object[]{
                            data.id, data.name, data.url, group.id
                    });
                }
            }
        }
        db_writer.close();
    }

    private static void clearDb(SQLiteDatabase db,String type){
        // Songs are deleted first because the subquery finds them through music_group rows of this
        // type; deleting the groups first would leave those songs behind.
        String sql = "delete from music where music_group_id in(select id from music_group where music_type=?)";
        db.execSQL(sql,new Object[]{type});
        sql = "delete from music_group where music_type=?";
        db.execSQL(sql,new Object[]{type});
    }

    /**
     * 新接口JSOn解析
     */
    private static int parseNewJson(String result){
        int code = 0;
        try {
            JSONObject object = new JSONObject(result);
            // The server's code becomes the return value; a reply that does not parse gives -2, the
            // server error. Only 0 fills the list.
            code = object.getInt("code");
            if(code == 0){
                // Cleared only on code 0. If parsing fails partway, the list is left partly filled
                // with code -2, and getData's getLocalDb call then clears and reloads it.
                musicListDatas.clear();
                JSONObject data = object.getJSONObject("data");
                JSONArray groupArr = data.getJSONArray("groups");
                for(int i=0;i<groupArr.length();i++) {
                    JSONObject groupObj = groupArr.getJSONObject(i);

                    String groupId = groupObj.getString("id");
                    String groupName = groupObj.getString("name");
                    String groupDetail = groupObj.getString("detail");
                    String picPath = groupObj.getString("pic_path");

                    MusicListData musicListData = new MusicListData();
                    musicListData.id = groupId;
                    musicListData.title = groupName;
                    musicListData.detail = groupDetail;
                    musicListData.url = picPath;

                    List<MusicData> musicDatas = new ArrayList<MusicData>();
                    // org.json's getString turns a JSON null into the text "null", so a group
                    // whose musics is null ends up with an empty song list.
                    if(!groupObj.getString("musics").equals("null")) {
                        JSONArray songArr = groupObj.getJSONArray("musics");
                        for(int j=0;j<songArr.length();j++) {
                            JSONObject songObj = songArr.getJSONObject(j);
                            String songId = songObj.getString("id");
                            String songName = songObj.getString("name");
                            String songUrl = songObj.getString("url");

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
            e.printStackTrace();
            // -2 also covers a reply that has no integer "code" field.
            code = -2;
        }
        return code;
    }
}
