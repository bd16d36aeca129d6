/*
 * Talks to the school showcase endpoints: addSchoolView posts a section's title, content, old url
 * and image files and keeps the url the server returns, while showSchoolView fetches the whole
 * showcase and turns it into a SchoolView. Both requests carry the login token, the current user's
 * school id, and a sign derived from the endpoint path plus the token. Results are stored in the
 * url and schoolView fields of the instance, and each method returns the server's code, so callers
 * read those fields after the call returns.
 */
package com.sydefen.babyinpalm.schoolview.util;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.LoginUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.schoolview.model.SchoolView;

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

public class EditSchoolViewUtil {
    /**添加后服务器返回的url*/
    public String url;
    /**相关页面显示的数据*/
    public SchoolView schoolView;
    private static EditSchoolViewUtil instance = null;
    private final String TAG = "EditSchoolViewUtil";
    /**
     * Creates one shared instance on the first call. The constructor is also public, so any
     * separately built instance keeps its own url and schoolView.
     */
    public static EditSchoolViewUtil getInstance(){
        if (instance == null) {
            instance = new EditSchoolViewUtil();
        }
        return instance;
    }

    public EditSchoolViewUtil(){
    }

    /**
     * 添加学校展示信息
     * @param title 标题
     * @param content 描述信息
     * @param oldUrl 原有图片地址
     * @param imgs 带入的图片信息
     * @return 状态码
     * @throws JSONException json解析错误
     * @throws IOException 无法读取数据
     */
    public int addSchoolView(String title,String content,String oldUrl,List<File> imgs)throws JSONException, IOException{
        StringBuffer stringBuffer = new StringBuffer("http://203.0.113.10/yunschool");
        stringBuffer.append("/app/school_view/edit");
        // Cleared before the request, so if posting or parsing throws, url is left empty rather
        // than holding a previous result.
        url = "";
        Map<String, String> params = new HashMap<>();
        // The sign is computed over the path alone, for example "/app/school_view/edit?token="
        // followed by the token, because replaceAll strips the base part.
        String sign = getMD5.MD5Format(stringBuffer.toString().replaceAll("http://203.0.113.10/yunschool","") + "?token=" + BabyInPalmApplication.getToken());
        params.put("sign",sign);
        params.put("token", BabyInPalmApplication.getToken());
        params.put("schoolId", LoginUtil.user.getSchool().getId());
        params.put("title",title);
        params.put("content",content);
        params.put("url",oldUrl);
        String ret = OkHttp3Manager.getManager().postFileString2(stringBuffer.toString(),params,imgs);
        return parseAddJson(ret.toString());
    }

    /**
     *添加数据时解析json串
     * @param json json串
     * @return 状态码
     * @throws  JSONException json解析错误
     */
    private int parseAddJson(String json)throws JSONException{
        // Both code and url must be present in the reply or JSONException is thrown; url is stored
        // even when code reports a failure.
        JSONObject obj = new JSONObject(json);
        int code = obj.getInt("code");
        this.url = obj.getString("url");
        return code;
    }

    /**
     * 获取学校展示信息
     * @return 状态码
     * @throws IOException 无法读取数据
     * @throws JSONException json解析错误
     */
    public int showSchoolView()throws IOException,JSONException{
        StringBuffer stringBuffer = new StringBuffer("http://203.0.113.10/yunschool");
        stringBuffer.append("/app/school_view/show");
        Map<String, String> params = new HashMap<>();
        String sign = getMD5.MD5Format(stringBuffer.toString().replaceAll("http://203.0.113.10/yunschool","") + "?token=" + BabyInPalmApplication.getToken());
        params.put("sign",sign);
        params.put("token", BabyInPalmApplication.getToken());
        params.put("schoolId", LoginUtil.user.getSchool().getId());

        // Reset first, so that a failed request, an unsuccessful reply, or an empty data list all
        // leave schoolView null for the caller to test.
        schoolView = null;
        InputStream inputStream = OkHttp3Manager.getManager().postInputSream(stringBuffer.toString(),params);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
        StringBuffer retB = new StringBuffer();
        String str;
        // The reply is rebuilt line by line with a CRLF before each line; the leading CRLF is only
        // whitespace ahead of the JSON text.
        while ((str = in.readLine()) != null){
            retB.append("\r\n");
            retB.append(str);
        }
        LogUtil.e(TAG+"showSchoolView",retB.toString());
        in.close();
        inputStream.close();
        return parseShowJson(retB.toString());
    }


    /**
     * Requires success and code in the reply. When success is false, the code is returned without
     * touching schoolView.
     */
    private int parseShowJson(String json)throws JSONException{
        JSONObject obj = new JSONObject(json);
        boolean success = obj.getBoolean("success");
        int code = obj.getInt("code");
        if (success) {
            if(obj.has("data")){
                JSONArray array = obj.getJSONArray("data");
                // An empty array prints as "[]" and is skipped, so schoolView is created only when
                // at least one item exists.
                if(!array.toString().equals("[]")){
                    if (schoolView == null) {
                        schoolView = new SchoolView();
                    }
                    for (int i = 0;i<array.length();i++){
                        JSONObject obj1 = array.getJSONObject(i);
                        String name = obj1.getString("name");
                        String content = obj1.getString("content");
                        String url = "";
                        // A missing url, or one whose text is "null", becomes the empty string.
                        if (obj1.has("url") && !obj1.getString("url").equals("null")) {
                            url = obj1.getString("url");
                        }
                        // Items are matched by their Chinese section name; unknown names are
                        // ignored, and a repeated name overwrites the earlier values. For example,
                        // {"name":"校园环境","content":"c","url":"u"} sets environment to c and
                        // environment_url to u, while the 标题 and 学校链接网址 items set only title and
                        // link from content.
                        if (name.equals("标题")){
                            schoolView.title = content;
                        }else if (name.equals("幼儿园简介")){
                            schoolView.introduction = content;
                            schoolView.introduction_url = url;
                        }else if (name.equals("校园环境")){
                            schoolView.environment = content;
                            schoolView.environment_url = url;
                        }else if (name.equals("办学理念")){
                            schoolView.idea = content;
                            schoolView.idea_url = url;
                        }else if (name.equals("师资力量")){
                            schoolView.resource = content;
                            schoolView.resource_url = url;
                        }else if (name.equals("特色教育")){
                            schoolView.education = content;
                            schoolView.education_url = url;
                        }else if (name.equals("其他")){
                            schoolView.other = content;
                            schoolView.other_url = url;
                        }else if (name.equals("位置地图联系")){
                            schoolView.connect = content;
                            schoolView.connect_url = url;
                        }else if (name.equals("学校链接网址")){
                            schoolView.link = content;
                        }
                    }
                }
            }
        }
        return code;
    }
}
