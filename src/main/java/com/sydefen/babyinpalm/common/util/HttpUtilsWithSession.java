package com.sydefen.babyinpalm.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the result code of a server answer, and forgets the session's cookies.
 */
public class HttpUtilsWithSession {
    public static int parseJson(String result) throws JSONException {
        return new JSONObject(result).getInt("code");
    }

    public static void clearSession() {
        OkHttp3Manager.getManager().clearCookies();
    }
}
