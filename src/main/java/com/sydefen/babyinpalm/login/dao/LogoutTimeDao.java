/*
 * Reports a logout to the server. It builds a form of the session token, a signature, the app
 * version, device details read through DeviceUtil and the caller's location. It posts that form
 * through OkHttp3Manager and returns the integer "code" field of the JSON reply.
 */
package com.sydefen.babyinpalm.login.dao;

import android.content.Context;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.main.Util.DeviceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutTimeDao {
	public static int LogoutTimeDevice(Context context,String location) throws IOException, JSONException, SecurityException {
		String url="http://203.0.113.1/yunschool/app/md/logout";
		Map<String,String> params=new HashMap<>();
		DeviceUtil deviceUtil=new DeviceUtil();
		String message;
		params.put("token", BabyInPalmApplication.getToken());
		// The sign is the MD5 of the request path plus the token query; for example, token "abc"
		// gives the MD5 of "/app/md/logout?token=abc".
		params.put("sign", getMD5.MD5Format("/app/md/logout?token="+BabyInPalmApplication.getToken()));
		params.put("appVer", BabyInPalmApplication.getVersionName());
		params.put("phoneModel", deviceUtil.getPhoneModel());
		params.put("phoneType", "Android");
		params.put("phoneSup", deviceUtil.getPhoneSup());
		params.put("osVer", deviceUtil.getOSVersion());
		params.put("screen", deviceUtil.getScreen(context));
		params.put("dp", deviceUtil.getDp(context));
		params.put("imei",deviceUtil.getImei(context));
		params.put("network", deviceUtil.getNetWork(context));
		params.put("mac",deviceUtil.getAdresseMAC(context));
		params.put("location",location);
		message=OkHttp3Manager.getManager().postString(url,params);
		return ParseJson(message);
	}
	/**
	 * Returns the raw server code without mapping it. A reply that is not JSON, or that lacks
	 * "code", throws JSONException to the caller.
	 */
	private static int ParseJson(String message) throws JSONException {
		JSONObject jsonObject=new JSONObject(message);
		int code=jsonObject.getInt("code");
		return code;
	}
}
