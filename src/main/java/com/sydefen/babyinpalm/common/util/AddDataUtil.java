/*
 * Uploads a text post with attached files as one form request through OkHttp3Manager. The request
 * carries the session token, the logged-in user's school id and an optional grades field. The
 * method returns the result code that HttpUtilsWithSession.parseJson reads from the reply.
 */
package com.sydefen.babyinpalm.common.util;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AddDataUtil {
    public static int add(String content, String url, int type, List<File> files, String gradeLists) throws IOException, JSONException {
        Map<String, String> maps = new HashMap<>();
        // 签名只使用去掉服务器地址后的路径
        String path = url.replaceAll("http://203.0.113.10/yunschool", "");

        maps.put("sign", getMD5.MD5Format(path) + "?token=" + BabyInPalmApplication.getToken());
        maps.put("token", BabyInPalmApplication.getToken());
        maps.put("school_id", LoginUtil.user.getSchool().getId());
        maps.put("content", content);

        // Grades are added only when given, so a null value leaves the field out of the form.
        if (gradeLists != null) {
            maps.put("grades", gradeLists);
        }

        OkHttp3Manager manager = OkHttp3Manager.getManager();
        String result = manager.postFileString(url, maps, files);


        return HttpUtilsWithSession.parseJson(result);
    }
}
