/*
 * Sends a new name for the logged-in user to the server and, only when the reply's code is 0,
 * updates the name held in LoginUtil.user to match.
 */
package com.sydefen.babyinpalm.userinfo.util;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.HttpUtilsWithSession;
import com.sydefen.babyinpalm.common.util.LoginUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ChangeUserNameUtil {
    public static int modify(String userName)throws JSONException,IOException{
        StringBuffer bufferUrl = new StringBuffer();
        bufferUrl.append("http://203.0.113.10/yunschool");
        bufferUrl.append("/app/user/update/name");
        Map<String,String> params = new HashMap<>();
        // Signed like the other user updates, from the path plus the token; the name is not
        // included in the sign.
        String sign = getMD5.MD5Format("/app/user/update/name"+ "?token=" + BabyInPalmApplication.getToken());
        params.put("sign",sign);
        params.put("token", BabyInPalmApplication.getToken());
        params.put("name",userName);
        String result = OkHttp3Manager.getManager().postString(bufferUrl.toString(),params);
        int code = HttpUtilsWithSession.parseJson(result);
        if (code == 0) {
            // The local name is set from the argument, not from the reply, so it matches exactly
            // what was sent.
            LoginUtil.user.setName(userName);
        }
        return code;
    }
}
