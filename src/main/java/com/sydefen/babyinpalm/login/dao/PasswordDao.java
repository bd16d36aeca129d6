/*
 * Wraps the password endpoints: checking a phone, resetting a forgotten password, and changing a
 * logged-in user's password in two request variants. Passwords are sent as encodePassword's Base64
 * of the password plus the phone. The change methods first compare the encoded old password with
 * the one cached on LoginDao.user, and update that cache when the server answers 0. Every reply
 * goes through getCode, so a result is either a server code or a string resource id.
 */
package com.sydefen.babyinpalm.login.dao;

import android.util.Base64;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordDao
{
	public static int VerificationPhone(String phone) throws IOException, JSONException
	{
		String url = "http://203.0.113.1/yunschool/reset/app/vericationPhone";
		Map<String, String> params = new HashMap<>();

		params.put("phone", phone);

		String message = OkHttp3Manager.getManager().postString(url, params);

		return getCode(message);
	}

	public static int ForgetPassWord(String phone, String password) throws IOException, JSONException
	{
		String url = "http://203.0.113.1/yunschool/reset/app/resetPassword";

		Map<String, String> params = new HashMap<>();

		params.put("phone", phone);

		String newPassword = encodePassword(phone, password);
		params.put("password", newPassword);

		String message = OkHttp3Manager.getManager().postString(url, params);

		return getCode(message);
	}

	/**
	 * Returns R.string.old_password_nosure without any request when the encoded old password does
	 * not match the cached one, so a wrong old password never reaches the server.
	 */
	public static int ModifyPassword(String old_password, String new_password) throws IOException, JSONException
	{
		String oldEncodePassword = encodePassword(LoginDao.user.getPhone(), old_password);

		int code;
		if (oldEncodePassword.equals(LoginDao.user.getEncodePassword()))
		{
			String newEncodePassword = encodePassword(LoginDao.user.getPhone(), new_password);

			String url = "http://203.0.113.1/yunschool/app/modifyPassword";

			Map<String, String> params = new HashMap<>();

			params.put("password", newEncodePassword);

			params.put("token", BabyInPalmApplication.getToken());

			// Stripping the server prefix leaves "/app/modifyPassword", so the MD5 input is that
			// path plus "?token=" and the token. This is the same scheme the other signed calls
			// use.
			String sign = url.replaceAll("http://203.0.113.1/yunschool", "") + "?token="
					+ BabyInPalmApplication.getToken();
			sign = getMD5.MD5Format(sign);
			params.put("sign", sign);

			String message = OkHttp3Manager.getManager().postString(url, params);

			code = getCode(message);
			// Updating the cached user on success keeps the next local old-password check in step
			// with the server.
			if (code == 0)
			{
				LoginDao.user.setPassword(new_password);
				LoginDao.user.setEncodePassword(newEncodePassword);
			}
			code = getCode(message);
		} else
		{
			code = R.string.old_password_nosure;
		}

		return code;
	}
  public static int ModifyPasswordNew(String old_password, String new_password) throws IOException, JSONException
  {
    String oldEncodePassword = encodePassword(LoginDao.user.getPhone(),old_password );
    int code;
    if (oldEncodePassword.equals(LoginDao.user.getEncodePassword()))
    {
      String newEncodePassword = encodePassword(LoginDao.user.getPhone(), new_password);

      String url = "http://203.0.113.1/yunschool/app/modifyPasswordNew";

      Map<String, String> params = new HashMap<>();
      params.put("password", newEncodePassword);
      // Unlike ModifyPassword, this variant also sends the encoded old password for the server to
      // check.
      params.put("pwold", oldEncodePassword);
      params.put("token", BabyInPalmApplication.getToken());

      String sign = url.replaceAll("http://203.0.113.1/yunschool", "") + "?token="
              + BabyInPalmApplication.getToken();
      sign = getMD5.MD5Format(sign);
      params.put("sign", sign);

      String message = OkHttp3Manager.getManager().postString(url, params);

      code = getCode(message);
      if (code == 0)
      {
        LoginDao.user.setPassword(new_password);
        LoginDao.user.setEncodePassword(newEncodePassword);
      }
      code = getCode(message);
    } else
    {
      code = R.string.old_password_nosure;
    }
    return code;
  }

	/**
	 * Produces the Base64 of the password followed by the phone, in the platform's default
	 * charset; for example, "abc" and "123" give "YWJjMTIz". trim drops the trailing newline that
	 * Base64.DEFAULT appends.
	 */
	private static String encodePassword(String phone, String password)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(password);
		sb.append(phone);

		String encodePass = sb.toString();
		encodePass = android.util.Base64.encodeToString(encodePass.getBytes(),
				Base64.DEFAULT);
		return encodePass.trim();
	}

	private static int getCode(String message) throws JSONException
	{
		JSONObject object = new JSONObject(message);
		int code = object.getInt("code");

		// Both -1 and -2 become R.string.phone_noexist; 0 and any other code pass through
		// unchanged.
		switch (code)
		{
			case -1:
				code = R.string.phone_noexist;
				break;
			case -2:
				code = R.string.phone_noexist;
				break;
		}

		return code;
	}
}
