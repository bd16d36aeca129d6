/*
 * Fetches the school-wide record summary for students or for teachers and loads it into the shared
 * static data. Each getter posts the token, an MD5 sign of its path plus the token, and the
 * logged-in user's school id, then passes the reply to parseJson. parseJson logs the raw reply.
 * Only when code is 0 and a data object is present does it update the counts and rebuild the row
 * list. The returned code tells callers whether data was refreshed.
 */
package com.sydefen.babyinpalm.record.util;

import android.util.Log;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.LoginUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.record.entity.AnalyseRowData;
import com.sydefen.babyinpalm.record.model.AnalyseTableData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAnalyseTableDataUtil {

    /**
     * One instance shared by both getters; each successful parse overwrites its counts and rows.
     */
    public static AnalyseTableData data = new AnalyseTableData();

    public static int getStudentAnalyseData() throws IOException, JSONException {
        StringBuffer urlB = new StringBuffer("http://203.0.113.10/yunschool");
        urlB.append("/app/student/record/analyse");
        Map<String,String> params = new HashMap<String,String>();
        params.put("sign", getMD5.MD5Format("/app/student/record/analyse?token=" + BabyInPalmApplication.getToken()));
        params.put("token", BabyInPalmApplication.getToken());
        // Reads the school through LoginUtil.user, so a logged-in user must be set before this is
        // called.
        params.put("school_id",LoginUtil.user.getSchool().getId());
        String result = OkHttp3Manager.getManager().postString(urlB.toString(),params);
        return parseJson(result);
    }

    public static int getTeacherAnalyseData() throws IOException, JSONException {
        StringBuffer urlB = new StringBuffer("http://203.0.113.10/yunschool");
        urlB.append("/app/teacher/record/analyse");
        Map<String,String> params = new HashMap<>();
        params.put("sign", getMD5.MD5Format("/app/teacher/record/analyse?token=" + BabyInPalmApplication.getToken()));
        params.put("token", BabyInPalmApplication.getToken());
        params.put("school_id",LoginUtil.user.getSchool().getId());
        String result = OkHttp3Manager.getManager().postString(urlB.toString(),params);
        return parseJson(result);
    }

    /**
     * Rows with inCount above 0 go to the front via add(0, ...), which reverses their reply order;
     * rows with 0 are appended in order. For rows A(0), B(3), C(2), the list ends C, B, A.
     */
    private static int parseJson(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        Log.d("xxx",result);
        int code = obj.getInt("code");
        // A code of 0 with no data key leaves the earlier counts and rows in place but still
        // returns 0.
        if(code == 0 && obj.has("data")){
            JSONObject dataObj = obj.getJSONObject("data");
            data.setInCount(dataObj.getInt("inCount"));
            data.setTotalCount(dataObj.getInt("totalCount"));
            // Recreates the list if setDatas left it null; otherwise it clears the list so rows
            // from the previous call do not remain.
            if(data.getDatas() == null){
                data.setDatas(new ArrayList<AnalyseRowData>());
            }else{
                data.getDatas().clear();
            }
            // A JSON null list reads as the string "null", leaving the rows empty while the counts
            // stay updated.
            if(!dataObj.getString("list").equals("null")) {
                JSONArray listArr = dataObj.getJSONArray("list");
                if(listArr != null){
                    for (int i = 0; i < listArr.length(); i++) {
                        JSONObject rowData = listArr.getJSONObject(i);
                        AnalyseRowData dataTemp = new AnalyseRowData();
                        dataTemp.setId(rowData.getString("id"));
                        dataTemp.setName(rowData.getString("name"));
                        int inCount = rowData.getInt("inCount");
                        dataTemp.setInCount(inCount);
                        dataTemp.setTotalCount(rowData.getInt("totalCount"));
                        if(inCount > 0){
                            data.getDatas().add(0,dataTemp);
                        }else{
                            data.getDatas().add(dataTemp);
                        }
                    }
                }
            }
        }
        return code;
    }
}
