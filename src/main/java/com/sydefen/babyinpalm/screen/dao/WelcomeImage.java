/*
 * Builds a fixed address string and hands it to ParseJson, which parses that text as a JSON object
 * and returns its integer "code" field; malformed text or a missing field throws JSONException.
 */
package com.sydefen.babyinpalm.screen.dao;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeImage {

    public static int get() throws JSONException {
        StringBuilder bufferUrl = new StringBuilder();
        bufferUrl.append("http://203.0.113.10/yunschool");

        String result=bufferUrl.toString();
        return ParseJson(result);
    }

    private static int ParseJson(String result) throws JSONException {
        JSONObject jsonObject=new JSONObject(result);
        int code = jsonObject.getInt("code");
        return code;
    }

}
