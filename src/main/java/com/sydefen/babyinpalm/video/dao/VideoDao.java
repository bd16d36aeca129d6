/*
 * Downloads video categories, and the videos of one category, from fixed HTTP endpoints, parses
 * the JSON replies and keeps the results in two static lists that are also saved through
 * GetCommonDataUtil. Each reply must carry "success", "code" and, on success with code 0, a "data"
 * array; that array's entries replace the earlier contents of the matching list. Both public
 * methods return the server code, and throw IOException on network failure or JSONException when a
 * required field is missing.
 */
package com.sydefen.babyinpalm.video.dao;

import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.video.entity.VideoGroupData;
import com.sydefen.babyinpalm.video.entity.VideoListData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDao {
    public static final String TAG = "VideoUtil";
    /**
     * Shared by every caller and reused between calls, so a held reference sees its contents
     * cleared and refilled.
     */
    public static List<VideoListData> videolistDatas;
    public static List<VideoGroupData> videoGroupDatas;
    /**
     * A return of 0 means the list was refreshed; other codes leave it unchanged.
     */
    public static int getVideoType() throws IOException, JSONException {
        String url = "http://203.0.113.10/school/appVideoType/get";
        String json = OkHttp3Manager.getManager().getString(url);
        return JsonParseVideoType(json);
    }
    private static int JsonParseVideoType(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // getBoolean and getInt throw if the key is missing, so both fields are required.
        boolean success = object.getBoolean("success");
        int code = object.getInt("code");
        if (success) {
            if (code == 0) {
                if (videoGroupDatas == null) {
                    videoGroupDatas = new ArrayList<>();
                } else {
                    videoGroupDatas.clear();
                }
                JSONArray videoList = object.getJSONArray("data");
                // A missing field in any entry throws here, leaving the list partly filled and not
                // saved.
                for (int i = 0; i < videoList.length(); i++) {
                    JSONObject temp = videoList.getJSONObject(i);
                    String id = temp.getString("id");
                    String title=temp.getString("title");
                    String detail=temp.getString("detail");
                    String picUrl=temp.getString("picUrl");
                    String createTime=temp.getString("createTime");
                    VideoGroupData group = new VideoGroupData();
                    group.setTitle(title);
                    group.setId(id);
                    group.setDetail(detail);
                    group.setPicUrl(picUrl);
                    group.setCreateTime(createTime);

                    videoGroupDatas.add(group);
                }
            }
            // An empty category list is never saved.
            if(videoGroupDatas != null && videoGroupDatas.size()!=0){
                GetCommonDataUtil.saveVideoType(videoGroupDatas);
            }

        }
        return code;
    }

    public static int getVideoList(String type_id) throws IOException, JSONException {
        String url = "http://203.0.113.10/school/appVideo/get";
        Map<String, String> map = new HashMap<>();
        map.put("type_id", type_id);
        // The category id is sent as the form field "type_id".
        String json = OkHttp3Manager.getManager().postString(url, map);
        return JsonParseVideo( type_id,json);
    }

    private static int JsonParseVideo( String type_id,String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        boolean success = object.getBoolean("success");
        int code = object.getInt("code");
        if (success) {
            if (code == 0) {
                if (videolistDatas == null) {
                    videolistDatas = new ArrayList<>();
                } else {
                    // The list keeps only one category: each call replaces the videos of the
                    // category fetched before.
                    videolistDatas.clear();
                }
                JSONArray videoList = object.getJSONArray("data");
                for (int i = 0; i < videoList.length(); i++) {
                    JSONObject temp = videoList.getJSONObject(i);
                    String id = temp.getString("id");
                    String typeId=temp.getString("typeId");
                    String title=temp.getString("title");
                    String detail=temp.getString("detail");
                    String picUrl=temp.getString("picUrl");
                    String playUrl=temp.getString("playUrl");
                    String createTime=temp.getString("createTime");
                    VideoListData video = new VideoListData();
                    video.play_url = playUrl;
                    video.title = title;
                    video.detail = detail;
                    video.pic_url = picUrl;
                    video.id=id;
                    video.createTime = createTime;
                    video.typeId = typeId;
                    videolistDatas.add(video);
                }
            }
        }
        // Saved under its category id only on success with code 0 and at least one video.
        if(success && code == 0 && videolistDatas != null && videolistDatas.size()!=0){
            GetCommonDataUtil.saveVideo(type_id,videolistDatas);
        }
        return code;
    }

}
