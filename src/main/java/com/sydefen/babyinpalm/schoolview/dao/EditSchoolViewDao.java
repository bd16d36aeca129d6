/*
 * Sends two signed POST requests about the logged-in user's school: addSchoolView uploads a title,
 * text, previous image URL string and new image files, and showSchoolView fetches the school
 * profile. Both build a parameter map holding a sign, the application token and the school id. The
 * sign is the MD5 of the endpoint path followed by "?token=" and the token. Each call returns the
 * server's code, while side results go into the public fields: url after addSchoolView and
 * schoolView after showSchoolView, so callers read those fields once the call returns. getInstance
 * hands every caller the same lazily created object, so those fields are shared between them.
 */
package com.sydefen.babyinpalm.schoolview.dao;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.schoolview.entity.SchoolView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑学校详情请求类
 */
public class EditSchoolViewDao {
	
	/**
	 * Log tag prefix; showSchoolView appends its own method name to it.
	 */
	private final String TAG = "EditSchoolViewDao";
	
	/**
	 * Created on the first getInstance call; the public constructor still allows separate
	 * instances with their own fields.
	 */
	private static EditSchoolViewDao instance = null;
	/**
	 * Image URL string from the last addSchoolView reply, reset to empty at the start of each add
	 * call.
	 */
	public String url;
	/**
	 * Profile parsed by the last showSchoolView; null until then and nulled before every fetch, so
	 * null afterwards means no usable data.
	 */
	public SchoolView schoolView;
	
	public static EditSchoolViewDao getInstance() {
		if (instance == null) {
			instance = new EditSchoolViewDao();
		}
		return instance;
	}

	public EditSchoolViewDao() {
		
	}
	
	/**
	 * 增加学校详情接口
	 * @param title
	 * @param content
	 * @return 返回code（返回的url存于url字段）
	 * @throws JSONException
	 * @throws IOException
	 */
	public int addSchoolView(String title, String content, String oldUrl, List<File> imgs) throws JSONException, IOException{
		// Base address plus path; the sign strips the base off again, so only the path part is
		// hashed.
		StringBuffer stringBuffer = new StringBuffer("http://203.0.113.10/yunschool");
		// 拼接数据传输对象
		stringBuffer.append("/app/school_view/edit");
		// Cleared first so that a failed request or parse leaves an empty string rather than a
		// previous reply's URL.
		url = "";
		// 拼接数据传输对象的参数信息
		Map<String, String> params = new HashMap<String, String>();
		// For example, with token "abc" the hashed text is "/app/school_view/edit?token=abc".
		params.put("sign", getMD5.MD5Format(stringBuffer
				.toString().replaceAll("http://203.0.113.10/yunschool", "")
				+ "?token=" + BabyInPalmApplication.getToken()));
		params.put("token", BabyInPalmApplication.getToken());
		// LoginDao.user and its school must be set, otherwise this throws NullPointerException
		// before any request is sent.
		params.put("schoolId", LoginDao.user.getSchool().getId());
		params.put("title", title);
		params.put("content", content);
		// The earlier image URL string is sent back as is, next to the new files in imgs.
		params.put("url", oldUrl);
		// 发送http请求信息
		String ret = OkHttp3Manager.getManager()
				.postFileString2(stringBuffer.toString(), params, imgs);
		// 解析返回的json数据
		return parseAddJson(ret.toString());
	}


	/**
	 * 处理编辑学校详情请求后的json
	 * @param s	json串
	 * @return 返回code
	 * @throws JSONException
	 */
	private int parseAddJson(String s)
			throws JSONException {
		// The reply must carry an int "code" and a string "url"; if either is missing a
		// JSONException is thrown and url stays empty.
		JSONObject obj = new JSONObject(s);
		int code = obj.getInt("code");
		url = obj.getString("url");
		return code;
	}


	/**
	 * 显示学校简介的接口
	 * @return 返回code
	 * @throws IOException
	 * @throws JSONException
	 */
	public int showSchoolView() throws IOException, JSONException {
		StringBuffer stringBuffer = new StringBuffer("http://203.0.113.10/yunschool");
		stringBuffer.append("/app/school_view/show");
		Map<String, String> params = new HashMap<String, String>();
		params.put("sign", getMD5.MD5Format(stringBuffer
				.toString().replaceAll("http://203.0.113.10/yunschool", "")
				+ "?token=" + BabyInPalmApplication.getToken()));
		params.put("token", BabyInPalmApplication.getToken());
		params.put("schoolId", LoginDao.user.getSchool().getId());
		// Nulled before the request so that a thrown exception or an empty reply leaves no stale
		// profile behind.
		schoolView = null;
		InputStream inputStream = OkHttp3Manager.getManager()
				.postInputSream(stringBuffer.toString(), params);
		/* 获取返回的JSON字符串 */
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"));
		StringBuffer retB = new StringBuffer();
		String str;
		// Each line is prefixed with CRLF; the leading whitespace does not matter because the JSON
		// parser skips it.
		while ((str = in.readLine()) != null) {
			retB.append("\r\n");
			retB.append(str);
		}
		LogUtil.e(TAG + "showSchoolView", retB.toString());
		in.close();
		inputStream.close();
		// 解析返回JSON值
		return parseShowJson(retB.toString());
	}

	/**
	 * 解析显示学校简介的接口的json
	 * @param s	json串
	 * @return 返回code
	 * @throws JSONException
	 */
	private int parseShowJson(String s) throws JSONException {
		JSONObject obj = new JSONObject(s);
		boolean success = obj.getBoolean("success");
		int code = obj.getInt("code");
		// On failure or missing data the code is returned with schoolView still null.
		if(!success|| !obj.has("data")){
			return code;
		}
		JSONArray array = obj.getJSONArray("data");
		// An empty array leaves schoolView null, so a non-null result means at least one entry
		// came back.
		if (!array.toString().equals("[]")) {// 有内容
			// showSchoolView nulled the field first, so each fetch builds a fresh object here.
			if(schoolView == null){
				schoolView = new SchoolView();
			}	
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj1 = array.getJSONObject(i);
				// Each entry's name picks the fields it fills; unknown names are ignored, and a
				// repeated name overwrites the earlier entry.
				String name = obj1.getString("name");
				String content = obj1.getString("content");
				String url = "";
				// A missing url or the literal text "null" both become an empty string.
				if(obj1.has("url") && !obj1.getString("url").equals("null")){
					url = obj1.getString("url");
				}
				// Title and link entries keep only their content; any url on them is dropped.
				if(name.equals("标题")){
					schoolView.title = content;
				}
				else if(name.equals("幼儿园简介")){
					schoolView.introduction = content;
					schoolView.introduction_url = url;
				}
				else if(name.equals("校园环境")){
					schoolView.environment = content;
					schoolView.environment_url = url;
				}
				else if(name.equals("办学理念")){
					schoolView.idea = content;
					schoolView.idea_url = url;
				}
				else if(name.equals("师资力量")){
					schoolView.resource = content;
					schoolView.resource_url = url;
				}
				else if(name.equals("特色教育")){
					schoolView.education = content;
					schoolView.education_url = url;
				}else if(name.equals("其他")){
					schoolView.other = content;
					schoolView.other_url = url;
				}else if(name.equals("位置地图联系")){
					schoolView.connect = content;
					schoolView.connect_url = url;
				}
				else if(name.equals("学校链接网址")){
					schoolView.link = content;
				}
			}
		}
		return code;
	}
}
