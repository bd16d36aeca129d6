/*
 * Posts new content to the server and then uploads any attached pictures. Each method first makes
 * one random key per file and sends those keys in the form as picture lists, along with a signed
 * token and either the logged-in user's school, role and targets or device details. Only when the
 * parsed server code is 0 does it push each file under its key with one shared upload token. The
 * keys are made before the request so that the server record and the uploaded objects share names;
 * the files must keep the same order in both steps.
 */
package com.sydefen.babyinpalm.common.dao;

import android.content.Context;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.HttpUtilsWithSession;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.QiNiuUtil;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.main.Util.DeviceUtil;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * 添加数据类
 */
public class AddDataDao {
    private static final String TAG = "AddDataDao";

    /**
     * Sends content, role, class ids and optional grades through postFileString, which is also
     * handed the files, and then uploads each file under its key. A failed upload is only logged,
     * so the returned code reflects the post alone. grades is sent only when gradeLists is
     * non-null. LoginDao.user must be set, because its school, role and class ids are read. IO and
     * JSON errors propagate to the caller.
     */
    public static int add(String content, String url, List<File> files, String gradeLists)
            throws IOException, JSONException {
        List<String> urluuid = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // A UUID string has 36 characters; removing its four dashes leaves a 32-character key.
            // Index i of urluuid names files.get(i).
            urluuid.add(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        Map<String, String> maps = new HashMap<String, String>();
        // The signature is an MD5 of the URL path with the fixed server prefix stripped, plus
        // "?token=" and the session token. For example, a path of /api/add with token abc is
        // hashed as "/api/add?token=abc".
        maps.put("sign", getMD5.MD5Format(
                url.replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken()));
        maps.put("token", BabyInPalmApplication.getToken());
        maps.put("school_id", LoginDao.user.getSchool().getId());
        maps.put("content", content);
        maps.put("ref", LoginDao.user.getRole());
        maps.put("classIds", LoginDao.user.getClassids());
        // With no files, both picture lists are sent as empty strings and the list formatters are
        // not called.
        maps.put("picUrls", files.size() == 0 ? "" : QiNiuUtil.ListToString(urluuid));
        maps.put("picScaleUrls", files.size() == 0 ? "" : QiNiuUtil.ListToStringThum(urluuid));
        if (gradeLists != null) {
            maps.put("grades", gradeLists);
        }
        int code = HttpUtilsWithSession.parseJson(OkHttp3Manager.getManager().postFileString(url, maps, files));
        // Uploads run only after the server accepts the post. On any other code nothing is
        // uploaded, and a failed upload does not undo the post.
        if (code == 0 && files.size() != 0) {
            String uploadToken = QiNiuUtil.getToken();
            for (int i = 0; i < files.size(); i++) {
                ResponseInfo info = BabyInPalmApplication.uploadManager.syncPut(files.get(i), urluuid.get(i), uploadToken, null);
                if (!info.isOK()) {
                    LogUtil.d(TAG, info.error);
                }
            }
        }
        return code;

    }

    /**
     * Same flow as add, but it sends topic_id in place of classIds and grades, posts only the form
     * through postString, and does not check the result of each upload.
     */
    public static int addOther(String content, String url, List<File> files, String topicId) throws IOException, JSONException {
        List<String> urluuid = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            urluuid.add(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("sign", getMD5.MD5Format(
                url.replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken()));
        maps.put("token", BabyInPalmApplication.getToken());
        maps.put("school_id", LoginDao.user.getSchool().getId());
        maps.put("content", content);
        maps.put("ref", LoginDao.user.getRole());
        maps.put("topic_id", topicId);
        maps.put("picUrls", files.size() == 0 ? "" : QiNiuUtil.ListToString(urluuid));
        maps.put("picScaleUrls", files.size() == 0 ? "" : QiNiuUtil.ListToStringThum(urluuid));
        int code = HttpUtilsWithSession.parseJson(OkHttp3Manager.getManager().postString(url, maps));
        if (code == 0 && files.size() != 0) {
            String uploadToken = QiNiuUtil.getToken();
            for (int i = 0; i < files.size(); i++) {
                BabyInPalmApplication.uploadManager.syncPut(files.get(i), urluuid.get(i), uploadToken, null);
            }
        }
        return code;

    }

    //意见箱
    public static int addfeekBack(Context context, String content, String url, List<File> files, String location)
            throws IOException, JSONException {
        // Feedback carries the app version, device details from DeviceUtil and the caller's
        // location. No school, role or scaled-picture list is sent, and LoginDao.user is not read,
        // so only the token ties the feedback to a session.
        Map<String, String> maps = new HashMap<String, String>();
        DeviceUtil deviceUtil = new DeviceUtil();
        List<String> urluuid = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            urluuid.add(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        maps.put("sign", getMD5.MD5Format(
                url.replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken()));
        maps.put("token", BabyInPalmApplication.getToken());
        maps.put("content", content);
        maps.put("appVer", BabyInPalmApplication.getVersionName());
        maps.put("phoneModel", deviceUtil.getPhoneModel());
        maps.put("phoneType", "Android");
        maps.put("phoneSup", deviceUtil.getPhoneSup());
        maps.put("osVer", deviceUtil.getOSVersion());
        maps.put("screen", deviceUtil.getScreen(context));
        maps.put("dp", deviceUtil.getDp(context));
        maps.put("imei", deviceUtil.getImei(context));
        maps.put("network", deviceUtil.getNetWork(context));
        maps.put("mac", deviceUtil.getAdresseMAC(context));
        maps.put("location", location);
        maps.put("picUrls", files.size() == 0 ? "" : QiNiuUtil.ListToString(urluuid));
        int code = HttpUtilsWithSession.parseJson(OkHttp3Manager.getManager().postString(url, maps));
        if (code == 0 && files.size() != 0) {
            String uploadToken = QiNiuUtil.getToken();
            for (int i = 0; i < files.size(); i++) {
                BabyInPalmApplication.uploadManager.syncPut(files.get(i), urluuid.get(i), uploadToken, null);
            }
        }
        return code;

    }

}
