/*
 * Sends a comment to the message-board endpoint and fetches pages of comments into the static
 * noteList. Both requests sign the path with the token the same way and return the server's code
 * field.
 */
package com.sydefen.babyinpalm.main.fragment.community.dao;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.entity.Notes;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.userinfo.entity.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDao {
    /**
     * Comments from the latest getNotes call. The same list is cleared and refilled, so each page
     * replaces the previous one instead of adding to it.
     */
    public static List<Notes> noteList;

    /**
     * Posts the target id, the content and topic_id, and returns the code without updating
     * noteList.
     */
    public static int SendComment(String community_id, String content, String topic_id)
            throws IOException, JSONException {
        StringBuffer sb = new StringBuffer();
        sb.append("http://203.0.113.10/yunschool");
        sb.append("/app/message_board/addNote");
        Map<String, String> map = new HashMap<String, String>();
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        map.put("id", community_id);
        map.put("content", content);
        map.put("topic_id", topic_id);
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        JSONObject jsonObject = new JSONObject(str);
        return jsonObject.getInt("code");
    }

    /**
     * Asks for at most 10 notes per page, since count is fixed. Because of the "" + gettime
     * concatenation, a null gettime is sent as the text "null" rather than as a null map value.
     */
    public static int getNotes(String community_id, String gettime, String ref)
            throws IOException, JSONException {
        String url = "http://203.0.113.10/yunschool" + "/app/message_board/showNote";
        Map<String, String> map = new HashMap<String, String>();
        String sign = url.replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        map.put("id", community_id);
        map.put("time", "" + gettime);
        map.put("ref", ref);
        map.put("count", "10");
        String str = OkHttp3Manager.getManager().postString(url, map);
        return JsonComment(str);
    }

    /**
     * Clears noteList, then on code 0 builds one Notes per data element, including its nested user
     * object. A missing key throws JSONException and leaves the list partly filled.
     */
    private static int JsonComment(String str) throws JSONException {
        if (noteList == null) {
            noteList = new ArrayList<Notes>();
        } else {
            noteList.clear();
        }
        JSONObject jsonObject = new JSONObject(str);
        int code = jsonObject.getInt("code");
        if (code == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjects = jsonArray.getJSONObject(i);
                Notes notes = new Notes();
                notes.setId(jsonObjects.getString("id"));
                notes.setContent(jsonObjects.getString("content"));
                notes.setConid(jsonObjects.getString("conId"));
                notes.setTime(jsonObjects.getString("time"));
                // Each note gets its own User, with picScalePath stored as the scaled picture URL
                // and picPath as the full one.
                User user = new User();
                JSONObject userjson = jsonObjects.getJSONObject("user");
                user.setId(userjson.getString("id"));
                user.setPhone(userjson.getString("phone"));
                user.setPassword(userjson.getString("password"));
                user.setName(userjson.getString("name"));
                user.setUrl_scale(userjson.getString("picScalePath"));
                user.setUrl(userjson.getString("picPath"));
                user.setRole(userjson.getString("role"));
                notes.setUser(user);
                noteList.add(notes);
            }
        }
        return code;
    }
}
