/*
 * Fetches the article list for the logged-in user's school and sorts it into two shared static
 * lists. get builds the URL from LoginDao.user's school id, fetches the reply through
 * OkHttp3Manager and passes it to ParseJson. ParseJson refills topList and articleList in place
 * and hands each non-empty list to GetCommonDataUtil.saveArticle.
 */
package com.sydefen.babyinpalm.main.fragment.home.dao;

import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.main.fragment.home.entity.Article;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetArticles {

    /**
     * Holds entries with arType "1" and "3". The "3" entries sit at the front, with the most
     * recently parsed one first.
     */
    public static List<Article> topList;
    /**
     * Holds only entries with arType "2", in the order the server sent them.
     */
    public static List<Article> articleList;


    public static int  get() throws IOException, JSONException{
        String url = "http://203.0.113.10/yunschool/app/articles/get?school_id="+ LoginDao.user.getSchool().getId();
        String json = OkHttp3Manager.getManager().getString(url);
        return ParseJson(json);
    }

    /**
     * Both lists are cleared before the JSON is read, so a JSONException from a missing field
     * leaves them empty or partly filled. The server's code is returned unchanged, and any code
     * other than 0 leaves both lists empty.
     */
    private static int ParseJson(String json) throws JSONException{
        if (topList == null) {
            topList = new ArrayList<>();
        }else {
            topList.clear();
        }
        if (articleList == null) {
            articleList = new ArrayList<>();
        }else{
            articleList.clear();
        }
        JSONObject resultObject = new JSONObject(json);
        int code = resultObject.getInt("code");
        if (code==0) {
            JSONArray dataArray = resultObject.getJSONArray("data");
            for (int i=0 ;i<dataArray.length();i++) {
                Article article = new Article();
                JSONObject mesJsonObject = dataArray.getJSONObject(i);
                String id = mesJsonObject.getString("id");
                String title = mesJsonObject.getString("title");
                String decribe = mesJsonObject.getString("decribe");
                String pic_url = mesJsonObject.getString("picUrl");
                String arType = mesJsonObject.getString("arType");
                String address = mesJsonObject.getString("url");
                article.setId(id);
                article.setTitle(title);
                article.setDecribe(decribe);
                article.setPic_url(pic_url);
                article.setArType(arType);
                article.setAddress(address);
                // Example: types 1, 3, 1, 3 arriving in that order give topList [3b, 3a, 1a, 1b].
                // An entry with any other arType is parsed but dropped.
                if (arType.equals("2") ) {
                    articleList.add(article);
                }else if (arType.equals("1")) {
                    topList.add(article);
                }else if (arType.equals("3")) {
                    topList.add(0,article);
                }
            }
        }
        // saveArticle gets 1 for the top list and 2 for the regular list, and is skipped for a
        // list that came back empty.
        if (topList.size()!=0){
            GetCommonDataUtil.saveArticle(topList,1);
        }
        if (articleList.size()!=0){
            GetCommonDataUtil.saveArticle(articleList,2);
        }
        return code;
    }
}
