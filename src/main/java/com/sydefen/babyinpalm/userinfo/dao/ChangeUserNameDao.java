/*
 * Renames the logged-in user. modify posts the new name with the current token and an MD5
 * signature, then returns the code that HttpUtilsWithSession.parseJson reads from the reply. The
 * local user's name is changed only when that code is 0, so the cached profile follows what the
 * server accepted.
 */
package com.sydefen.babyinpalm.userinfo.dao;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.HttpUtilsWithSession;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 功能：修改用户昵称的后台实现部分
 */
public class ChangeUserNameDao {
    public static int modify(String name) throws JSONException, IOException {

        StringBuffer bufferUrl=new StringBuffer();
        bufferUrl.append("http://203.0.113.10/yunschool");
        bufferUrl.append("/app/user/update/name");

        Map<String,String> params=new HashMap<>();
        // The signature covers the endpoint path with the token as its query, and the same token
        // is sent as a param.
        params.put("sign",getMD5.MD5Format("/app/user/update/name?token="+BabyInPalmApplication.getToken()));
        params.put("token",BabyInPalmApplication.getToken());
        params.put("name",name);

        String result=OkHttp3Manager.getManager().postString(bufferUrl.toString(),params);

        int code= HttpUtilsWithSession.parseJson(result);
        if(code==0){
            LoginDao.user.setName(name);
        }
        return code;
    }

}
