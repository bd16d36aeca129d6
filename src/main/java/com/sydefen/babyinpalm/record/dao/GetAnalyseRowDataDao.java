/*
 * Fetches per-person sign-in details for one grade or one department and parses them into the
 * static fields data and accessTime, which every caller shares. Both request methods post a token,
 * a signature built from the endpoint path and token, and the grade or department id. They then
 * hand the response text to parseJson, which returns the server's code. Only code 0 changes
 * anything: the counts are set and the row list is rebuilt, with rows that lack a detail first and
 * rows that have one after. Each group is ordered by name with a Chinese-locale collator, and
 * network and JSON errors propagate to the caller.
 */
package com.sydefen.babyinpalm.record.dao;

import android.text.TextUtils;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.record.entity.AccessTime;
import com.sydefen.babyinpalm.record.entity.AnalyseRowDetailData;
import com.sydefen.babyinpalm.record.entity.AnalyseTableDetailData;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAnalyseRowDataDao {
    /**
     * Filled in place: its row list is cleared and refilled on each successful response, so
     * earlier results are replaced.
     */
    public static AnalyseTableDetailData data = new AnalyseTableDetailData();
    /**
     * Null until a response carries a list; after that it keeps its previous value until a later
     * response with a list replaces it.
     */
    public static AccessTime accessTime = null;

    /**
     * 加载表格的行信息列表
     */
    public static int getStudentAnalyseData(String grade_id) throws IOException, JSONException {
        StringBuffer urlB = new StringBuffer("http://203.0.113.10/yunschool");
        urlB.append("/app/student/record/analyse/detail");
        Map<String, String> params = new HashMap<>();
        // Only the path and token enter the signature; grade_id is sent beside it, not signed.
        params.put("sign", getMD5.MD5Format("/app/student/record/analyse/detail?token=" + BabyInPalmApplication.getToken()));
        params.put("token", BabyInPalmApplication.getToken());
        params.put("grade_id", grade_id);
        String result = OkHttp3Manager.getManager().postString(urlB.toString(), params);
        return parseJson(result);
    }

    /**
     * 加载表格的行信息列表
     */
    public static int getTeacherAnalyseData(String depart_id) throws IOException, JSONException {
        StringBuffer urlB = new StringBuffer("http://203.0.113.10/yunschool");
        urlB.append("/app/teacher/record/analyse/detail");
        Map<String, String> params = new HashMap<>();
        params.put("sign", getMD5.MD5Format("/app/teacher/record/analyse/detail?token=" + BabyInPalmApplication.getToken()));
        params.put("token", BabyInPalmApplication.getToken());
        params.put("depart_id", depart_id);
        String result = OkHttp3Manager.getManager().postString(urlB.toString(), params);
        return parseJson(result);
    }

    /**
     * 解析json数据
     */
    private static int parseJson(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        int code = obj.getInt("code");
        // 把数据按照detail是否为空分成两部分,分别排序,detail为空的排在前面
        List<AnalyseRowDetailData> blankDetailList = new ArrayList<>();
        List<AnalyseRowDetailData> detailList = new ArrayList<>();
        // Any other code leaves data and accessTime as they were and is simply returned.
        if (code == 0) {
            JSONObject dataObj = obj.getJSONObject("data");
            int inCount = dataObj.getInt("inCount");
            int totalCount = dataObj.getInt("totalCount");
            data.setInCount(inCount);
            data.setTotalCount(totalCount);
            // Cleared before the list check, so a response whose list is null still yields updated
            // counts and an empty list.
            data.getDatas().clear();
            // A JSON null for list is read as the text "null", which here means there are no rows.
            if (!dataObj.getString("list").equals("null")) {
                JSONArray dataArr = dataObj.getJSONArray("list");

                accessTime = new AccessTime(dataObj.getString("in_start"), dataObj.getString("in_end"),
                        dataObj.getString("out_start"), dataObj.getString("out_end"));

                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject personObj = dataArr.getJSONObject(i);
                    String id = personObj.getString("id");
                    String name = personObj.getString("name");
                    boolean in = personObj.getBoolean("in");
                    String url = personObj.getString("url");
                    // A JSON null detail also reads as "null", which the check below treats as
                    // blank.
                    String detail = personObj.getString("detail");
                    int type = personObj.getInt("type");
                    AnalyseRowDetailData detailData = new AnalyseRowDetailData();
                    detailData.setId(id);
                    detailData.setName(name);
                    detailData.setIn(in);
                    detailData.setUrl(url);
                    // The type value is stored through setPush.
                    detailData.setPush(type);

                    // Temperature is optional; without it the row's temperature is left unset.
                    if (personObj.has("temperature")) {
                        String temperature = personObj.getString("temperature");
                        detailData.setTemperature(temperature);
                    }

                    // A blank detail gets one of two fixed labels picked by the in flag: a row
                    // with in true and detail "" gets the first label and joins the front group.
                    if (TextUtils.isEmpty(detail) || detail.equals("null")) {
                        if (in)
                            detailData.setDetail("入园");
                        else
                            detailData.setDetail("出园");
                        blankDetailList.add(detailData);
                    } else {
                        detailData.setDetail(detail);
                        detailList.add(detailData);
                    }
                }
                Collections.sort(blankDetailList, new Comparator<AnalyseRowDetailData>() {
                    @Override
                    public int compare(AnalyseRowDetailData o1, AnalyseRowDetailData o2) {
                        // The collator compares names by locale rules instead of raw character
                        // codes.
                        Comparator cmp = Collator.getInstance(Locale.CHINA);
                        return cmp.compare(o1.getName(), o2.getName());
                    }
                });

                Collections.sort(detailList, new Comparator<AnalyseRowDetailData>() {
                    @Override
                    public int compare(AnalyseRowDetailData o1, AnalyseRowDetailData o2) {
                        Comparator cmp = Collator.getInstance(Locale.CHINA);
                        return cmp.compare(o1.getName(), o2.getName());
                    }
                });

                // Blank-detail rows come first, then rows with details, each group in name order.
                data.getDatas().addAll(blankDetailList);
                data.getDatas().addAll(detailList);
            }
        }

        return code;
    }
}
