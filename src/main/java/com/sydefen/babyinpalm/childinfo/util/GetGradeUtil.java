/*
 * Fetches the class list for the logged-in user's school and keeps it in the shared static
 * gradeList. getGrade posts signed parameters built from the application token and the user's
 * school, then passes the reply to parseJson, which appends the parsed grades and returns the
 * server's code. LoginUtil.user must be set before getGrade is called. Concurrent calls share and
 * alter the same list.
 */
package com.sydefen.babyinpalm.childinfo.util;

import com.sydefen.babyinpalm.childinfo.entity.Grade;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.LoginUtil;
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

public class GetGradeUtil {
    public static List<Grade> gradeList = new ArrayList<Grade>();

    public static int getGrade() throws JSONException, IOException {
        StringBuffer urlBuffer = new StringBuffer("http://203.0.113.1/yunschool");
        //获取班级列表接口
        urlBuffer.append("/app/grade/get");
        // The list is cleared before the request, so a failed or non-zero reply leaves it empty
        // rather than stale.
        gradeList.clear();
        Map<String, String> params = new HashMap<>();
        // The signature is the MD5 of the path plus the token query string; school_id is not part
        // of it.
        params.put("sign", getMD5.MD5Format("/app/grade/get?token=" + BabyInPalmApplication.getToken()));
        params.put("token", BabyInPalmApplication.getToken());
        params.put("school_id", LoginUtil.user.getSchool().getId());
        String result = OkHttp3Manager.getManager().postString(urlBuffer.toString(), params);
        //解析Json
        int code = parseJson(result);
        return code;
    }

    /**
     * parseJson never clears gradeList, so calling it directly twice on the same reply adds each
     * grade twice.
     */
    public static int parseJson(String result) throws JSONException {
        //把获取的字符串获取json对象
        JSONObject resObj = new JSONObject(result);
        int code = resObj.getInt("code");
        // Grades are read only when code is 0 and data exists and is not an empty array, which
        // reads back as "[]". Otherwise the list is left unchanged and the code is still returned.
        if (code == 0 && resObj.has("data") && !resObj.getString("data").equals("[]")) {
            JSONArray gradeArray = resObj.getJSONArray("data");
            for (int i = 0; i < gradeArray.length(); i++) {
                JSONObject gradeObj = gradeArray.getJSONObject(i);
                Grade grade = new Grade();
                grade.setId(gradeObj.getString("id"));
                grade.setName(gradeObj.getString("name"));
                // Every fetched grade starts out selected.
                grade.setSelected(true);
                gradeList.add(grade);
            }
        }
        return code;
    }
}
