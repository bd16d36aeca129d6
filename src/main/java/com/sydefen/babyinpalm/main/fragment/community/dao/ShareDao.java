/*
 * Asks the server to share one topic or note and returns the code it answers with. The request
 * carries the id, the type and an MD5 sign of both; on code 0 the response token is kept in the
 * static url field.
 */
package com.sydefen.babyinpalm.main.fragment.community.dao;

import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDao {
    /**
     * Stays null until a share succeeds; each later success overwrites it, and a failed call
     * leaves the last value in place.
     */
    public static String url = null;

    /*
    * 分享单条话题或单条笔记
    * 返回服务器的code，0：分享成功
    * */
    public static int getShare(String id,String type) throws IOException, JSONException {
        String site="http://203.0.113.10/yunschool";
        String uri="/app/share/one";
        String url=site+uri;
        Map<String,String> mapParam = new HashMap<>();
        mapParam.put("id", id);
        mapParam.put("type", type);
        /*
       * 签名规则：前缀+id+type+密钥 做MD5
       * */
        mapParam.put("sign", getMD5.MD5Format("SIGN_PREFIX" + mapParam.get("id") + mapParam.get("type") + "SIGN_SECRET"));
        String result = OkHttp3Manager.getManager().postString(url, mapParam);
        return JsonContent(result);
    }
    /*
    * 解析结果
    *
    * */
    private static int JsonContent(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code=jsonObject.getInt("code");
        if (code == 0) {
            url = jsonObject.getString("token");
        }
        return (code);
    }
}
