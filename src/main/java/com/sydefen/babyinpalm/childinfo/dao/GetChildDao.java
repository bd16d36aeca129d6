/*
 * Loads the logged-in parent's children from the server and keeps them in the static students list
 * that ChildInfoActivity reads. getChild posts the token, a sign and the user's school id, and
 * parseJson turns the reply into Student objects.
 */
package com.sydefen.babyinpalm.childinfo.dao;

import com.sydefen.babyinpalm.childinfo.entity.Student;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChildDao {
    /**
     * The parent's children in the current school; replaced as a whole after each successful load.
     */
    public static List<Student> students = new ArrayList<>();

    /**
     * Returns the server's code unchanged. Callers treat 0 as success and -1 as an expired login.
     */
    public static int getChild() throws JSONException, IOException {
        StringBuffer urlBuffer = new StringBuffer("http://203.0.113.1/yunschool");
        urlBuffer.append("/app/student/get");
        Map<String, String> map = new HashMap<>();
        // The sign is getMD5.MD5Format of the request path with the token appended as a query.
        map.put("sign", getMD5.MD5Format("/app/student/get?token=" + BabyInPalmApplication.getToken()));
        map.put("token", BabyInPalmApplication.getToken());
        // Needs LoginDao.user and its school to be set, that is, a completed login.
        map.put("school_id", LoginDao.user.getSchool().getId());
        String result = OkHttp3Manager.getManager().postString(urlBuffer.toString(), map);
        return parseJson(result);
    }

    public static int parseJson(String result) throws JSONException {
        JSONObject resObj = new JSONObject(result);
        int code = resObj.getInt("code");
        // Only a 0 reply is parsed; any other code leaves the current list as it is.
        if (code == 0) {
            // The students are gathered in a new list and swapped in at the end. A missing field
            // throws JSONException partway through and leaves the previous list in place. An empty
            // "data" array yields an empty list.
            List<Student> list = new ArrayList<>();
            JSONArray childArray = resObj.getJSONArray("data");
            for (int i = 0; i < childArray.length(); i++) {
                JSONObject childObj = childArray.getJSONObject(i);
                Student student = new Student();
                student.setId(childObj.getString("id"));
                student.setName(childObj.getString("name"));
                student.setGrade_id(childObj.getString("grade_id"));
                student.setGrade_name(childObj.getString("grade_name"));
                list.add(student);
            }
            students = list;
        }
        return code;
    }
}
