/*
 * Loads the community feed, reports posts, adds or removes a good, and deletes comments across
 * several modules through POST requests. getIntCircle posts time, count and ref, and ParseJson
 * turns the response into IntCircle items, each with its author, an optional goods summary and
 * inline comments. It then stores the list in the static intCircles and passes it to
 * GetCommonDataUtil.saveIntCircle. parseLove and DeleteNote pick an endpoint path from a type code
 * 0 to 4 and sign it the same way as the other signed requests. All methods return the server's
 * code field.
 */
package com.sydefen.babyinpalm.main.fragment.community.dao;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.Goods;
import com.sydefen.babyinpalm.common.entity.Notes;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.sydefen.babyinpalm.userinfo.entity.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntCircleDao {
    /**
     * Feed items from the latest getIntCircle call, cleared and refilled in place, with topped
     * items first.
     */
    public static List<IntCircle> intCircles;

    /**
     * Unlike the other requests, sends no token or sign, only time, the fixed count 10 and type as
     * ref; type + "" turns the type into decimal text, for example 2 becomes "2".
     */
    public static int getIntCircle(int type, String time)
            throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("http://203.0.113.10/yunschool");
        sb.append("/app/community/get");
        Map<String, String> map = new HashMap<String, String>();
        map.put("time", time);
        map.put("count", "10");
        map.put("ref", type + "");
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        return ParseJson(str);
    }

    /**
     * Clears intCircles, then on code 0 builds one IntCircle per data element. A missing key
     * throws JSONException and stops the loop, leaving the earlier items in the list and skipping
     * the save.
     */
    private static int ParseJson(String str) throws JSONException, IOException {
        if (intCircles == null) {
            intCircles = new ArrayList<IntCircle>();
        } else {
            intCircles.clear();
        }
        JSONObject jsonObject = new JSONObject(str);
        int code = jsonObject.getInt("code");
        if (code == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                IntCircle circle = new IntCircle();
                JSONObject jsonObjects = jsonArray.getJSONObject(i);
                String id = jsonObjects.getString("id");
                String ct = jsonObjects.getString("content");
                String url = jsonObjects.getString("url");
                String url_scale = jsonObjects.getString("url_scale");
                String time = jsonObjects.getString("time");
                String topicid = jsonObjects.getString("topicid");
                String topicname = jsonObjects.getString("topicname");
                String toped = jsonObjects.getString("toped");
                String tip_offed_status = jsonObjects.getString("tipoffedstatus");
                JSONObject user = jsonObjects.getJSONObject("user");
                String userid = user.getString("id");
                String name = user.getString("name");
                String phone = user.getString("phone");
                String picScaleUrl = user.getString("picScaleUrl");
                circle.setTip_offed_status(tip_offed_status);
                circle.setId(id);
                circle.setContent(ct);
                circle.setUrl(url);
                circle.setUrl_scale(url_scale);
                circle.setTime(time);
                circle.setTopicid(topicid);
                circle.setTopicname(topicname);
                circle.setToped(toped);
                circle.setUserId(userid);
                circle.setAuthor(name);
                circle.setPhone(phone);
                circle.setIcon(picScaleUrl);
                // A good value whose string form is "null" means there is no goods summary;
                // otherwise a Goods is built from its size, userName, urls and id.
                if (!jsonObjects.getString("good").equals("null")) {
                    JSONObject goodobject = jsonObjects.getJSONObject("good");
                    Goods goods = new Goods();
                    goods.setSize(goodobject.getInt("size"));
                    goods.setUserName(goodobject.getString("userName"));
                    goods.setUrls(goodobject.getString("urls"));
                    goods.setId(goodobject.getString("id"));
                    circle.setGoodses(goods);
                }
                // noteSize is stored as the server gives it and is not derived from the notes
                // array read below.
                circle.setNotesize(jsonObjects.getInt("noteSize"));
                // An empty notes array, whose string form is "[]", skips this block and leaves the
                // circle's notes unset rather than an empty list.
                if (!jsonObjects.getString("notes").equals("[]")) {
                    JSONArray notes = jsonObjects.getJSONArray("notes");
                    List<Notes> notesList = new ArrayList<Notes>();
                    for (int f = 0; f < notes.length(); f++) {
                        Notes note = new Notes();
                        // From here jsonObjects points at the note, not the post. Every post field
                        // is read above this loop and the code after it uses only circle, so that
                        // order must be kept.
                        jsonObjects = notes.getJSONObject(f);
                        note.setId(jsonObjects.getString("id"));
                        note.setConid(jsonObjects.getString("conId"));
                        note.setContent(jsonObjects.getString("content"));
                        note.setTime(jsonObjects.getString("time"));
                        User users = new User();
                        JSONObject userjson = jsonObjects.getJSONObject("user");
                        users.setId(userjson.getString("id"));
                        users.setRole(userjson.getString("role"));
                        users.setName(userjson.getString("name"));
                        users.setPhone(userjson.getString("phone"));
                        users.setUrl_scale(userjson.getString("picScalePath"));
                        note.setUser(users);
                        notesList.add(note);
                    }
                    circle.setNotes(notesList);
                }
                // Calls GetCommonDataDao.getGoodStatus once per item with the post id.
                circle.setLoveStatus(GetCommonDataDao.getGoodStatus(circle.getId()));
                // Topped items are inserted at index 0, so later topped items end up ahead of
                // earlier ones. For example, A (not topped) followed by B and C (both topped)
                // gives [C, B, A].
                if (circle.getToped().equals("1")) {
                    intCircles.add(0, circle);
                } else {
                    intCircles.add(circle);
                }
            }
            // Saved only on code 0, after the whole list is built.
            GetCommonDataUtil.saveIntCircle(intCircles);
        }
        return code;
    }

    /**
     * Reports a post, sending creator_id under the key create_id along with community_id and type,
     * and returns the code.
     */
    public static int ReportCommunity(String community_id, String creator_id, String type)
            throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("http://203.0.113.10/yunschool");
        sb.append("/app/Community/report");
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", BabyInPalmApplication.getToken());
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("community_id", community_id);
        map.put("create_id", creator_id);
        map.put("type", type);
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        JSONObject jsonObject = new JSONObject(str);
        return jsonObject.getInt("code");
    }

    /**
     * loveStatus chooses the path: true posts to deleteGood and false to addGood, in the module
     * picked by type. For example, type 3 with loveStatus true signs "/app/dynamic/deleteGood".
     * The current user's scaled picture URL and name are sent too, so LoginDao.user must be set.
     */
    public static int parseLove(String community_id, int type, boolean loveStatus, String topic_id)
            throws IOException, JSONException {
        Map<String, String> map = new HashMap<String, String>();
        StringBuffer sb = new StringBuffer();
        sb.append("http://203.0.113.10/yunschool");
        if (loveStatus) {
            switch (type) {
                case 0:
                    sb.append("/app/notice/deleteGood");
                    break;
                case 1:
                    sb.append("/app/eat/deleteGood");
                    break;
                case 2:
                    sb.append("/app/classlist/deleteGood");
                    break;
                case 3:
                    sb.append("/app/dynamic/deleteGood");
                    break;
                case 4:
                    sb.append("/app/message_board/deleteGood");
                    break;
                // A type outside 0 to 4 appends no path, so the post goes to the base URL and the
                // sign covers only "?token=" and the token.
                default:
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    sb.append("/app/notice/addGood");
                    break;
                case 1:
                    sb.append("/app/eat/addGood");
                    break;
                case 2:
                    sb.append("/app/classlist/addGood");
                    break;
                case 3:
                    sb.append("/app/dynamic/addGood");
                    break;
                case 4:
                    sb.append("/app/message_board/addGood");
                    break;
                default:
                    break;
            }
        }
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        map.put("id", community_id);
        map.put("url", LoginDao.user.getUrl_scale());
        map.put("userName", LoginDao.user.getName());
        map.put("topic_id", topic_id);
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        JSONObject jsonObject = new JSONObject(str);
        return jsonObject.getInt("code");
    }

    /**
     * Deletes a comment in the module chosen by type, using the same type-to-module mapping as
     * parseLove; any other type leaves only the base URL.
     */
    public static int DeleteNote(String id, int type) throws IOException, JSONException {
        StringBuffer sb = new StringBuffer();
        sb.append("http://203.0.113.10/yunschool");
        Map<String, String> map = new HashMap<String, String>();
        switch (type) {
            case 0:
                sb.append("/app/notice/deleteNote");
                break;
            case 1:
                sb.append("/app/eat/deleteNote");
                break;
            case 2:
                sb.append("/app/classlist/deleteNote");
                break;
            case 3:
                sb.append("/app/dynamic/deleteNote");
                break;
            case 4:
                sb.append("/app/message_board/deleteNote");
                break;
            default:
                break;
        }
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        map.put("id", id);
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        JSONObject jsonObject = new JSONObject(str);
        return jsonObject.getInt("code");
    }
}
