/*
 * Changes the user's avatar in two steps. modify posts two new picture addresses to the server,
 * with the token and an MD5 signature; both addresses are built from one random name. parseJson
 * runs only when the reply code is 0: it uploads the file under that same name through the
 * application's upload manager, then stores the addresses from the reply on the logged-in user.
 * The reply code is returned in every case.
 */
package com.sydefen.babyinpalm.userinfo.dao;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.QiNiuUtil;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：修改用户头像的后台实现部分
 */
public class ChangeUserImageDao {
	private static final String TAG = "ChangeUserImageDao";

    public static int modify(final File file) throws JSONException, IOException {

        StringBuilder bufferUrl = new StringBuilder();
        bufferUrl.append("http://203.0.113.10/yunschool");


        // Random UUID with its dashes removed, giving 32 hex characters. The same value is the
        // upload key and the last segment of both addresses, so the server record and the uploaded
        // file share one name.
        final String path=UUID.randomUUID().toString().replaceAll("-", "");

        String url="http://img.example/"+path;
        // The scaled address is the full address plus a query string that asks for a 200 by 200
        // thumbnail.
        String urlScale="http://img.example/"+path+"?imageView2/1/w/200/h/200";
        bufferUrl.append("/app/user/update/new/pic");
        Map<String,String> params=new HashMap<>();
        // The signature is the MD5 of the endpoint path followed by the token query, built with
        // the same token that is sent in the params.
        params.put("sign",getMD5.MD5Format("/app/user/update/new/pic?token=" + BabyInPalmApplication.getToken()));
        params.put("token",BabyInPalmApplication.getToken());
        params.put("picUrl",url);
        params.put("picScaleUrl",urlScale);

        String result= OkHttp3Manager.getManager().postString(bufferUrl.toString(),params);
        return parseJson(result,path,file);
    }


    public static int parseJson(String result,String path,File file) throws JSONException, IOException {

        JSONObject jsonObject=new JSONObject(result);
        int code = jsonObject.getInt("code");
        if (code == 0){
            String token = QiNiuUtil.getToken();

            BabyInPalmApplication.uploadManager.syncPut(file, path, token, null);
            // The user's addresses are read from the reply's data object, not taken from the
            // locally built strings.
            LoginDao.user.setUrl(jsonObject.getJSONObject("data").getString("picUrl"));
            LoginDao.user.setUrl_scale(jsonObject.getJSONObject("data").getString("picScaleUrl"));
        }
        return code;

    }
}
