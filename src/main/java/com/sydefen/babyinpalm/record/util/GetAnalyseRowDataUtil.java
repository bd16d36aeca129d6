/*
 * Fetches per-person record detail for one student grade or one teacher department and loads it
 * into the shared static data. Both getters post the token, a sign made by MD5Format over the
 * request path plus the token, and the group id. They then pass the reply to parseJson. parseJson
 * returns the server code and rewrites data only when that code is 0, so callers check the return
 * value before reading data.
 */
package com.sydefen.babyinpalm.record.util;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.record.entity.AnalyseRowDetailData;
import com.sydefen.babyinpalm.record.model.AnalyseTableDetailData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAnalyseRowDataUtil {

    /**
     * Shared by both getters and reused across calls; its list is cleared and refilled on each
     * successful parse, so it reflects only the latest grade or department.
     */
    public static AnalyseTableDetailData data = new AnalyseTableDetailData();

    /**
     * IOException from the request and JSONException from parsing both propagate to the caller.
     */
    public static int getStudentAnalyseData(String grade_id) throws IOException, JSONException {
        StringBuffer urlB = new StringBuffer("http://203.0.113.10/yunschool");
        urlB.append("/app/student/record/analyse/detail");
        Map<String,String> params = new HashMap<String,String>();
        // The signed text is the same path that is posted to, with the token appended as a query
        // string; the teacher getter signs its own path the same way.
        params.put("sign", getMD5.MD5Format("/app/student/record/analyse/detail?token=" + BabyInPalmApplication.getToken()));
        params.put("token", BabyInPalmApplication.getToken());
        params.put("grade_id",grade_id);
        String result = OkHttp3Manager.getManager().postString(urlB.toString(),params);
        return parseJson(result);
    }

    public static int getTeacherAnalyseData(String depart_id) throws IOException, JSONException {
        StringBuffer urlB = new StringBuffer("http://203.0.113.10/yunschool");
        urlB.append("/app/teacher/record/analyse/detail");
        Map<String,String> params = new HashMap<String,String>();
        params.put("sign", getMD5.MD5Format("/app/teacher/record/analyse/detail?token=" + BabyInPalmApplication.getToken()));
        params.put("token", BabyInPalmApplication.getToken());
        params.put("depart_id",depart_id);
        String result = OkHttp3Manager.getManager().postString(urlB.toString(),params);
        return parseJson(result);
    }

    /**
     * The counts are stored before the list is cleared and rebuilt. Rows whose in flag is true are
     * inserted at index 0, so they gather at the front in reverse reply order, while the others
     * are appended in order. For a reply A(in), B(out), C(in), the list becomes C, A, B.
     */
    private static int parseJson(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        int code = obj.getInt("code");
        if(code == 0){
            JSONObject dataObj = obj.getJSONObject("data");
            int inCount = dataObj.getInt("inCount");
            int totalCount = dataObj.getInt("totalCount");
            data.setInCount(inCount);
            data.setTotalCount(totalCount);
            data.getDatas().clear();
            // A JSON null list reads as the string "null" and leaves the list empty, while the
            // counts are still updated.
            if(!dataObj.getString("list").equals("null")){
                JSONArray dataArr = dataObj.getJSONArray("list");
                for(int i = 0;i < dataArr.length();i++){
                    JSONObject personObj = dataArr.getJSONObject(i);
                    String id = personObj.getString("id");
                    String name = personObj.getString("name");
                    boolean in = personObj.getBoolean("in");
                    String url = personObj.getString("url");
                    String detail = personObj.getString("detail");
                    AnalyseRowDetailData rowData = new AnalyseRowDetailData();
                    rowData.setId(id);
                    rowData.setName(name);
                    rowData.setIn(in);
                    rowData.setUrl(url);
                    rowData.setDetail(detail);
                    if(in){
                        data.getDatas().add(0,rowData);
                    }else{
                        data.getDatas().add(rowData);
                    }
                }
            }
        }
        return  code;
    }
}
