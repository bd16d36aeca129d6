/*
 * Fetches community circle data from the server and keeps it in public static fields for the rest
 * of the app to read. Each public method builds an endpoint URL from a fixed base plus a path. It
 * signs the request as the MD5 of that path followed by "?token=" and the current token, posts a
 * form map through OkHttp3Manager, and hands the response text to a private parser. The parsers
 * read the "code" field, fill mcircle, circles, bookcircles or bookmcircles from "data" when it is
 * 0, and return a code so callers can branch on it. Every request needs BabyInPalmApplication's
 * token, and some also need LoginDao.user to be set first.
 */
package com.sydefen.babyinpalm.main.fragment.community.dao;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.main.fragment.community.entity.Circle;
import com.sydefen.babyinpalm.main.fragment.community.entity.MCircle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDao {
    /**
     * Subscribed persons' profiles, rebuilt by SubPersonJson. The same list object is cleared and
     * refilled on later calls, so anything holding the reference sees the new contents.
     */
    public static List<MCircle> bookmcircles;
    /**
     * Profile of the logged-in person from MyCircleDao. It is replaced only when the server code
     * is 0; otherwise the previous value, or null, stays.
     */
    public static MCircle mcircle;
    /**
     * Circle list built by TopicCircleJson: a title-only header at index 0, then joined circles,
     * then other circles, each tagged with its section title.
     */
    public static List<Circle> circles;
    /**
     * Subscribed circles from SubCircleJson, each with an empty title.
     */
    public static List<Circle> bookcircles;

    /**
     * Posts token, sign and personId; for example the sign is the MD5 of
     * "/app/Community/getPersonal?token=" plus the token. Calling getId on a null LoginDao.user
     * throws a NullPointerException, so the user must be set before this is called.
     */
    public static int MyCircleDao() throws IOException, JSONException {
        StringBuffer sb = new StringBuffer();
        sb.append("http://203.0.113.10/yunschool");
        sb.append("/app/Community/getPersonal");
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", BabyInPalmApplication.getToken());
        // Removing the base prefix leaves just the path, so the signed text does not depend on the
        // host part of the URL.
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("personId", LoginDao.user.getId());
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        return MyCircleJson(str);
    }

    /**
     * Returns the server code unchanged. Every listed field is read before mcircle is assigned, so
     * a missing key throws JSONException and leaves the old mcircle in place. Unlike
     * SubPersonJson, icon is not read here.
     */
    private static int MyCircleJson(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);
        int code = jsonObject.getInt("code");
        if (code == 0) {
            JSONObject jsonObjects = jsonObject.getJSONObject("data");
            String id = jsonObjects.getString("id");
            String name = jsonObjects.getString("name");
            String decribe = jsonObjects.getString("decribe");
            String picurl = jsonObjects.getString("picurl");
            String picScaleUrl = jsonObjects.getString("picScaleUrl");
            String topicNum = jsonObjects.getString("topicNum");
            String personsNum = jsonObjects.getString("personsNum");
            String fans = jsonObjects.getString("fans");
            String pointsCom = jsonObjects.getString("pointsCom");
            String pointsOther = jsonObjects.getString("pointsOther");
            String topicsCom = jsonObjects.getString("topicsCom");
            String topicsOther = jsonObjects.getString("topicsOther");
            String tipOffedNum = jsonObjects.getString("tipOffedNum");
            String accountStatus = jsonObjects.getString("accountStatus");
            mcircle = new MCircle();
            mcircle.setId(id);
            mcircle.setDecribe(decribe);
            mcircle.setName(name);
            mcircle.setPicScaleUrl(picScaleUrl);
            mcircle.setPicurl(picurl);
            mcircle.setTopicNum(topicNum);
            mcircle.setPersonsNum(personsNum);
            mcircle.setFans(fans);
            mcircle.setPointsCom(pointsCom);
            mcircle.setPointsOther(pointsOther);
            mcircle.setTopicsCom(topicsCom);
            mcircle.setTopicsOther(topicsOther);
            mcircle.setTipOffedNum(tipOffedNum);
            mcircle.setAccountStatus(accountStatus);
        }
        return code;
    }

    /**
     * Signed the same way as MyCircleDao against the Circle path and also sends personId, so
     * LoginDao.user must be set.
     */
    public static int TopicCircle() throws IOException, JSONException {
        StringBuffer sb = new StringBuffer();
        sb.append("http://203.0.113.10/yunschool");
        sb.append("/app/Community/Circle");
        Map<String, String> map = new HashMap<String, String>();
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        map.put("personId", LoginDao.user.getId());
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        return TopicCircleJson(str);
    }

    /**
     * Creates circles on first use and otherwise empties it in place before reading the response,
     * so a non-zero code leaves only the header added below.
     */
    private static int TopicCircleJson(String str) throws JSONException {
        if (circles == null) {
            circles = new ArrayList<Circle>();
        } else {
            circles.clear();
        }
        JSONObject jsonObject = new JSONObject(str);
        int code = jsonObject.getInt("code");
        if (code == 0) {
            // data holds the circles the person joined and sn holds the rest; joined ones are
            // appended first so they come before the others.
            JSONArray joined = jsonObject.getJSONArray("data");
            JSONArray others = jsonObject.getJSONArray("sn");
            getCircle(joined, "我加入的兴趣圈");
            getCircle(others, "更多兴趣圈");
        }
        // The header is added even when code is non-zero, so after a successful parse circles
        // always has at least one entry. Inserting at 0 puts it ahead of both sections; for
        // example, 2 joined and 3 others give 6 entries with the header at index 0.
        Circle circle = new Circle();
        circle.setTitle("关注的人");
        circles.add(0, circle);
        return code;
    }

    /**
     * Requests the subscribed circles; unlike TopicCircle, no personId is sent, only token and
     * sign.
     */
    public static int SubCircle() throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("http://203.0.113.10/yunschool");
        sb.append("/app/Community/getCircle");
        Map<String, String> map = new HashMap<String, String>();
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        return SubCircleJson(str);
    }

    /**
     * Requests the subscribed persons, signed the same way, and parses them into bookmcircles.
     */
    public static int SubPerson() throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("http://203.0.113.10/yunschool");
        sb.append("/app/Community/getBookPerson");
        Map<String, String> map = new HashMap<String, String>();
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        return SubPersonJson(str);
    }

    /**
     * Clears bookmcircles first, then appends one MCircle per data element in server order. A
     * non-zero code leaves the list empty and is returned as is.
     */
    private static int SubPersonJson(String str) throws JSONException {
        if (bookmcircles == null) {
            bookmcircles = new ArrayList<MCircle>();
        } else {
            bookmcircles.clear();
        }
        JSONObject jsonObject = new JSONObject(str);
        int code = jsonObject.getInt("code");
        if (code == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjects = jsonArray.getJSONObject(i);
                String id = jsonObjects.getString("id");
                String name = jsonObjects.getString("name");
                String icon = jsonObjects.getString("icon");
                String decribe = jsonObjects.getString("decribe");
                String picurl = jsonObjects.getString("picurl");
                String picScaleUrl = jsonObjects.getString("picScaleUrl");
                String topicNum = jsonObjects.getString("topicNum");
                String personsNum = jsonObjects.getString("personsNum");
                String fans = jsonObjects.getString("fans");
                String pointsCom = jsonObjects.getString("pointsCom");
                String pointsOther = jsonObjects.getString("pointsOther");
                String topicsCom = jsonObjects.getString("topicsCom");
                String topicsOther = jsonObjects.getString("topicsOther");
                String tipOffedNum = jsonObjects.getString("tipOffedNum");
                String accountStatus = jsonObjects.getString("accountStatus");
                MCircle mcircle = new MCircle();
                mcircle.setId(id);
                mcircle.setDecribe(decribe);
                mcircle.setIcon(icon);
                mcircle.setName(name);
                mcircle.setPicScaleUrl(picScaleUrl);
                mcircle.setPicurl(picurl);
                mcircle.setTopicNum(topicNum);
                mcircle.setPersonsNum(personsNum);
                mcircle.setFans(fans);
                mcircle.setPointsCom(pointsCom);
                mcircle.setPointsOther(pointsOther);
                mcircle.setTopicsCom(topicsCom);
                mcircle.setTopicsOther(topicsOther);
                mcircle.setTipOffedNum(tipOffedNum);
                mcircle.setAccountStatus(accountStatus);
                bookmcircles.add(mcircle);
            }
        }
        return code;

    }

    /**
     * Returns only 0 or 1. It returns 1 when data's string form is "null", when the list ends up
     * empty, or for any non-zero server code, because that path leaves the list empty too. For
     * example, code 5 skips parsing, the size is 0, so 1 is returned.
     */
    private static int SubCircleJson(String str) throws JSONException {
        if (bookcircles == null) {
            bookcircles = new ArrayList<Circle>();
        } else {
            bookcircles.clear();
        }
        JSONObject jsonObject = new JSONObject(str);
        int code = jsonObject.getInt("code");
        if (code == 0) {
            // Checked before getJSONArray reads data as an array; the early return leaves
            // bookcircles empty.
            if (jsonObject.getString("data").equals("null")) {
                return 1;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                Circle circle = new Circle();
                JSONObject jsonObjects = jsonArray.getJSONObject(i);
                String id = jsonObjects.getString("id");
                String idType = jsonObjects.getString("idType");
                String name = jsonObjects.getString("name");
                String detail = jsonObjects.getString("detail");
                String picScaleUrl = jsonObjects.getString("picScaleUrl");
                String topicNum = jsonObjects.getString("topicNum");
                String concernNum = jsonObjects.getString("concernNum");
                String interactionNum = jsonObjects.getString("interactionNum");
                String signNum = jsonObjects.getString("signNum");
                String creatorId = jsonObjects.getString("creatorId");
                String creatorName = jsonObjects.getString("creatorName");
                String createType = jsonObjects.getString("createType");
                // The empty title marks these entries as having no section header, unlike the
                // titled entries in circles.
                circle.setTitle("");
                circle.setId(id);
                circle.setIdType(idType);
                circle.setName(name);
                circle.setDetail(detail);
                circle.setPicScaleUrl(picScaleUrl);
                circle.setTopicNum(topicNum);
                circle.setConcernNum(concernNum);
                circle.setInteractionNum(interactionNum);
                circle.setSignNum(signNum);
                circle.setCreatorId(creatorId);
                circle.setCreatorName(creatorName);
                circle.setCreateType(createType);
                bookcircles.add(circle);
            }
        }
        if (bookcircles.size() == 0) {
            code = 1;
        }
        return code;

    }

    /**
     * Appends to the static circles list, so circles must already exist, as TopicCircleJson
     * ensures before calling it; every entry gets the given title. A key missing from any element
     * throws JSONException, and the elements before it stay in the list.
     */
    private static void getCircle(JSONArray jsonArray, String title) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            Circle circle = new Circle();
            JSONObject jsonObjects = jsonArray.getJSONObject(i);
            String id = jsonObjects.getString("id");
            String idType = jsonObjects.getString("idType");
            String name = jsonObjects.getString("name");
            String detail = jsonObjects.getString("detail");
            String picScaleUrl = jsonObjects.getString("picScaleUrl");
            String topicNum = jsonObjects.getString("topicNum");
            String concernNum = jsonObjects.getString("concernNum");
            String interactionNum = jsonObjects.getString("interactionNum");
            String signNum = jsonObjects.getString("signNum");
            String creatorId = jsonObjects.getString("creatorId");
            String creatorName = jsonObjects.getString("creatorName");
            String createType = jsonObjects.getString("createType");
            circle.setTitle(title);
            circle.setId(id);
            circle.setIdType(idType);
            circle.setName(name);
            circle.setDetail(detail);
            circle.setPicScaleUrl(picScaleUrl);
            circle.setTopicNum(topicNum);
            circle.setConcernNum(concernNum);
            circle.setInteractionNum(interactionNum);
            circle.setSignNum(signNum);
            circle.setCreatorId(creatorId);
            circle.setCreatorName(creatorName);
            circle.setCreateType(createType);
            CircleDao.circles.add(circle);
        }
    }

    /**
     * 添加关注圈子
     */
    public static int JoinInCircle(String id, String status) throws IOException, JSONException {
        // Posts the circle id, with status as ref, to bookCircle and returns the server code
        // without touching any cached list, so a refetch is needed to see the change.
        StringBuilder sb = new StringBuilder();
        sb.append("http://203.0.113.10/yunschool");
        sb.append("/app/Community/bookCircle");
        Map<String, String> map = new HashMap<String, String>();
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        map.put("id", id);
        map.put("ref", status);
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        JSONObject jsonObject = new JSONObject(str);
        return jsonObject.getInt("code");
    }

    /**
     * Same request shape as JoinInCircle, aimed at bookPerson, with the person id and status as
     * ref; no cached list is updated.
     */
    public static int JoinInPersonal(String id, String status) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("http://203.0.113.10/yunschool");
        sb.append("/app/Community/bookPerson");
        Map<String, String> map = new HashMap<String, String>();
        String sign = sb.toString().replaceAll("http://203.0.113.10/yunschool", "");
        map.put("sign", getMD5.MD5Format(sign + "?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        map.put("id", id);
        map.put("ref", status);
        String str = OkHttp3Manager.getManager().postString(sb.toString(), map);
        JSONObject jsonObject = new JSONObject(str);
        return jsonObject.getInt("code");
    }
}
