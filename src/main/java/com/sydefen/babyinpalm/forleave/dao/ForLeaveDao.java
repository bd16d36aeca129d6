/*
 * Sends leave requests to a school server and reads them back: addData submits a new request with
 * optional pictures, update posts a request id, and get loads the current user's records into the
 * shared forLeaveRecords list. Every call builds the endpoint URL and signs it with an MD5 of the
 * path plus "?token=" and the session token. Each call then posts form fields through the
 * OkHttp3Manager singleton and turns the JSON reply into an int code. addData and get read
 * LoginDao.user, so it must be set before they run.
 */
package com.sydefen.babyinpalm.forleave.dao;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.ImageData;
import com.sydefen.babyinpalm.common.util.HttpUtilsWithSession;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.QiNiuUtil;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.forleave.entity.ForLeaveRecord;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForLeaveDao {

    /**
     * Only ParseJsonRecord writes this list. After the first call it is cleared and refilled in
     * place, so any holder of the reference sees each new result.
     */
    public static List<ForLeaveRecord> forLeaveRecords;

    /**
     * Posts the request fields and the picture keys first, then uploads the files under those keys
     * only if the server answered 0. Returns the server code.
     */
    public static int addData(String student_id, String types, String day, String start_time, String end_time, String content, String review_id, String grade_id, List<File> data) throws IOException, JSONException {
        StringBuilder url = new StringBuilder();
        url.append("http://203.0.113.10/school");
        url.append("/app/forLeave/new/appForLeave");
        // One random UUID per file, with its dashes removed, serves as that file's upload key. The
        // order matches data, so urluuid.get(i) names data.get(i) in the upload loop below.
        List<String> urluuid = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            urluuid.add(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        Map<String, String> parames = new HashMap<>();
        // The signature covers only the path, with the host prefix removed, giving the MD5 of
        // "/app/forLeave/new/appForLeave?token=" followed by the token.
        parames.put("sign", getMD5.MD5Format(url.toString().replaceAll("http://203.0.113.10/school", "") + "?token=" + BabyInPalmApplication.getToken()));
        parames.put("token", BabyInPalmApplication.getToken());
        parames.put("types", types);
        parames.put("school_id", LoginDao.user.getSchool().getId());
        parames.put("create_id", LoginDao.user.getId());
        parames.put("class_id", grade_id);
        parames.put("student_id", student_id);
        parames.put("review_id", review_id);
        parames.put("start_time", start_time);
        parames.put("end_time", end_time);
        parames.put("content", content);
        parames.put("day", day);
        // With no files both picture fields are empty strings. Otherwise QiNiuUtil joins the keys
        // into full and thumbnail forms.
        parames.put("picUrls",data.size()==0?"":QiNiuUtil.ListToString(urluuid));
        parames.put("picScaleUrls",data.size()==0?"": QiNiuUtil.ListToStringThum(urluuid));

        String content_result = OkHttp3Manager.getManager().postString(url.toString(), parames);
        int code = HttpUtilsWithSession.parseJson(content_result);
        // A single upload token is fetched and shared by every syncPut. No upload happens when the
        // server's code is not 0.
        if (code == 0 && data.size() != 0) {
            String token = QiNiuUtil.getToken();
            for (int i = 0; i < data.size(); i++) {
                BabyInPalmApplication.uploadManager.syncPut(data.get(i), urluuid.get(i), token, null);
            }
        }
        return code;
    }


    /**
     * Reads only "code" and throws JSONException if it is absent or not an int.
     */
    private static int ParseJson(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        int code = jsonObject.getInt("code");
        return code;
    }

    /**
     * Posts just the record id with the token and signature, and returns the reply's code
     * unchanged.
     */
    public static int update(String id) throws IOException, JSONException {
        StringBuilder url = new StringBuilder();
        url.append("http://203.0.113.10/school");
        url.append("/app/forLeave/appForLeave/update");
        Map<String, String> params = new HashMap<>();
        params.put("token", BabyInPalmApplication.getToken());
        params.put("sign", getMD5.MD5Format(url.toString().replaceAll("http://203.0.113.10/school", "") + "?token=" + BabyInPalmApplication.getToken()));
        params.put("id", id);
        String content = OkHttp3Manager.getManager().postString(url.toString(), params);
        return ParseJson(content);
    }

    public static int get() throws IOException, JSONException {
        StringBuilder url = new StringBuilder();
        url.append("http://203.0.113.10/school");
        url.append("/app/forLeave/appForLeave/get");
        String type = "";
        // The role text maps to "0", "1" or "2". Any other role leaves type as "", which is sent
        // as is.
        switch (LoginDao.user.getRole()) {
            case "园长":
                type = "0";
                break;
            case "老师":
                type = "1";
                break;
            case "家长":
                type = "2";
                break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("personId", LoginDao.user.getId());
        params.put("schoolId", LoginDao.user.getSchool().getId());
        params.put("token", BabyInPalmApplication.getToken());
        params.put("sign", getMD5.MD5Format(url.toString().replaceAll("http://203.0.113.10/school", "") + "?token=" + BabyInPalmApplication.getToken()));
        String content = OkHttp3Manager.getManager().postString(url.toString(), params);
        return ParseJsonRecord(content);
    }

    /**
     * Rebuilds forLeaveRecords from the reply and returns 0 only when the code is 0 and at least
     * one record came back.
     */
    private static int ParseJsonRecord(String content) throws JSONException {

        // The list is emptied before parsing. If a JSONException stops it partway, the list keeps
        // only the records read up to that point.
        if (forLeaveRecords == null) {
            forLeaveRecords = new ArrayList<>();
        } else {
            forLeaveRecords.clear();
        }
        JSONObject jsonObject = new JSONObject(content);
        int code = jsonObject.getInt("code");
        if (jsonObject.has("data")) {
            JSONArray records = jsonObject.getJSONArray("data");
            for (int i = 0; i < records.length(); i++) {
                ForLeaveRecord record = new ForLeaveRecord();
                JSONObject data = records.getJSONObject(i);
                record.setId(data.getString("id"));
                record.setClassName(data.getString("className"));
                record.setContent(data.getString("content"));
                String urls = data.getString("picurl");
                String url_scales = data.getString("picScaleUrl");
                // Both picture strings are split on ";" and paired by index, so the scale string
                // needs at least as many parts as urls. An empty picurl leaves datas unset on the
                // record.
                if(!urls.isEmpty()) {
                    List<ImageData> imageDataList = new ArrayList<>();
                    String[] urlArray = urls.split(";");
                    String[] urlScaleArray = url_scales.split(";");
                    for (int j = 0; j < urlArray.length; j++) {
                        ImageData imageData = new ImageData();
                        imageData.setUrl(urlArray[j]);
                        imageData.setUrl_scale(urlScaleArray[j]);
                        imageDataList.add(imageData);
                    }
                    record.setDatas(imageDataList);
                }
                record.setStartTime(data.getString("startTime"));
                record.setEndTime(data.getString("endTime"));
                record.setDay(data.getString("day"));
                record.setCreateTime(data.getString("createTime"));
                record.setStatus(data.getString("status"));
                record.setTypes(data.getString("types"));
                record.setStudentName(data.getString("studentName"));
                record.setCreateName(data.getString("createName"));
                record.setCreatePhone(data.getString("createPhone"));
                record.setReviewName(data.getString("reviewName"));
                forLeaveRecords.add(record);
            }
            // Records are sorted by createTime string through a Chinese-locale collator. The
            // arguments are swapped (o2 before o1), so larger strings come first.
            Collections.sort(forLeaveRecords, new Comparator<ForLeaveRecord>() {
                @Override
                public int compare(ForLeaveRecord o1, ForLeaveRecord o2) {
                    Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
                    return cmp.compare(o2.getCreateTime(), o1.getCreateTime());
                }
            });
            // An empty "data" array turns the code into 1, so callers cannot tell it apart from a
            // server error code of 1.
            if (forLeaveRecords.size() == 0) {
                code = 1;
            }
        } else if (code == 0) {
            code = 1;
        }
        return code;
    }
}
