/*
 * Uploads a new profile picture for the logged-in user. When the server replies with code 0, it
 * copies the returned picture url and scaled picture url into LoginUtil.user, so local user data
 * matches the server.
 */
package com.sydefen.babyinpalm.userinfo.util;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.LoginUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserImageUtil {

    public static int modify (File file)throws JSONException,IOException{
        StringBuffer bufferUrl = new StringBuffer();
        bufferUrl.append("http://203.0.113.10/yunschool");
        bufferUrl.append("/app/user/update/pic");
        Map<String, String> params = new HashMap<>();
        // The sign covers only the path and the token; the file is not part of it.
        String sign = getMD5.MD5Format("/app/user/update/pic"+ "?token=" + BabyInPalmApplication.getToken());
        params.put("sign",sign);
        params.put("token", BabyInPalmApplication.getToken());
        List<File> files = new ArrayList<>();
        files.add(file);
        String result = OkHttp3Manager.getManager().postFileString(bufferUrl.toString(),params,files);
        return parseJson(result);
    }
    public static int parseJson(String result)throws JSONException{
        JSONObject object = new JSONObject(result);
        int code = object.getInt("code");
        // Any non-zero code is returned as is and leaves the user's stored urls unchanged. On 0,
        // both data.picUrl and data.picScaleUrl must exist or JSONException is thrown.
        if (code == 0 ){
            LoginUtil.user.setUrl(object.getJSONObject("data").getString("picUrl"));
            LoginUtil.user.setUrl_scale(object.getJSONObject("data").getString("picScaleUrl"));
        }
        return code;
    }
}
