/*
 * Fetches an upload token from a fixed HTTP endpoint and turns stored object keys into image URLs
 * on a fixed CDN host. Both getToken overloads request the endpoint through OkHttp3Manager and
 * parse the reply with JsonToken. They return null when the request or parsing throws, or when the
 * reply's code is nonzero. The two list helpers build one URL per key and join them with
 * semicolons.
 */
package com.sydefen.babyinpalm.common.util;

import com.qiniu.android.http.ResponseInfo;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUtil {
    public static String getToken() {
        String webUrl = "http://203.0.113.10/yunschool/app/qiniu/get";
        String result = null;
        try {
            String ret = OkHttp3Manager.getManager().getString(webUrl);
            result = JsonToken(ret);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String getToken(String key) {
        String webUrl = "http://203.0.113.10/yunschool/app/qiniu/get?key=" + key ;
        String result = null;
        try {
            String ret = OkHttp3Manager.getManager().getString(webUrl);
            result = JsonToken(ret);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the "data" field only when "code" is 0, and null for any other code; a reply missing
     * either key throws JSONException, which the callers catch.
     */
    private static String JsonToken(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.getInt("code");
        if (code == 0) {
            return jsonObject.getString("data");
        }
        return null;
    }

    /**
     * Reads the "key" field of the upload response body, so it throws JSONException if the body
     * lacks it.
     */
    public static String getURL(ResponseInfo info) throws JSONException {
        return  "http://image.cdn.example/" + info.response.getString("key");
    }
    
    public static String ListToString(List<String> list) {
    	StringBuffer sb = new StringBuffer();
    	String result;
    	for(int i = 0; i < list.size();i++) {
    		sb.append("http://image.cdn.example/" ).append(list.get(i));
    		sb.append(";");
    	}
    	// drop the trailing separator
    	result = sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : "";
    	return result;
    }
    
    public static String ListToStringThum(List<String> list) {
    	StringBuffer sb = new StringBuffer();
    	String result;
    	for(int i = 0; i < list.size();i++) {
    		// Same joining as ListToString, but each URL gets the 200x200 thumbnail query appended
    		// before its separator.
    		sb.append("http://image.cdn.example/" ).append(list.get(i)).append("?imageView2/1/w/200/h/200");
    		sb.append(";");
    	}
    	// drop the trailing separator
    	result = sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : "";
    	return result;
    }
}
