/*
 * Fetches pages of feed items from the server, parses them into CommonBaseData objects held in the
 * shared static dataList, and caches them locally by type. getNewData, getOldData and getOldData2
 * each post ref, time and a count of 10, read the whole reply as text, parse it, and on code 0
 * hand dataList to saveDb. Both parsers clear dataList only after a code of 0, so an error reply
 * leaves the previous items in place. getDataFromDb instead fills dataList from the cache. Like
 * state lives in a local goods table keyed by item id and user id; getGoodStatus reads it, and
 * addGoods and removeGoods write it.
 */
package com.sydefen.babyinpalm.common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.common.entity.Goods;
import com.sydefen.babyinpalm.common.entity.ImageData;
import com.sydefen.babyinpalm.common.entity.Notes;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.HttpUtilsWithSession;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.userinfo.entity.School;
import com.sydefen.babyinpalm.userinfo.entity.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取数据dao
 */
public class GetCommonDataDao {
    /**
     * Result of the last successful parse or cache read. Callers read it after a get method
     * returns 0. It is static, so each call replaces what earlier callers saw.
     */
    public static List<CommonBaseData> dataList = new ArrayList<CommonBaseData>();
    /**
     * Number of items in the last getNewData reply whose time is later than the time passed in.
     * For example, with a time of 1000 and item times of 1200, 900 and 1500, it becomes 2.
     */
    public static int newerNum = 0;


    /**
     * 请求最新数据
     *
     * @param url
     * @param type
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public static int getNewData(String url, long time, int type) throws JSONException, IOException {
        // The request's time is the current clock rather than the time argument, so the server
        // returns its latest page of 10. The argument only decides which items count toward
        // newerNum.
        Map<String, String> m = new HashMap<>();
        m.put("ref", "1");
        m.put("time", System.currentTimeMillis() + "");
        m.put("count", "10");
        // as in getOldData: the message board (type 4) is read without a school, so visitors read it too
        if (type != 4) {
            m.put("sign", getMD5.MD5Format(
                    url.replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken()));
            m.put("token", BabyInPalmApplication.getToken());
            m.put("school_id", LoginDao.user.getSchool().getId());
        }
        InputStream is = OkHttp3Manager.getManager().postInputSream(url, m);
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer resultBuffer = new StringBuffer();
        String tempDataString = null;
        while ((tempDataString = in.readLine()) != null) {
            // Every line is prefixed with CRLF, so the text starts with whitespace, which the JSON
            // parser skips.
            resultBuffer.append("\r\n");
            resultBuffer.append(tempDataString);
        }
        in.close();
        // Reset before parsing because parseNewJson only ever increments it.
        newerNum = 0;
        int code = parseNewJson(resultBuffer.toString(), time);
        // The cache is written only on success, and saveDb skips an empty list.
        if (code == 0)
            saveDb(type);
        return code;
    }

    /**
     * 请求历史数据
     *
     * @param url
     * @param time
     * @param type
     * @return
     * @throws IOException
     */
    public static int getOldData(String url, long time, int type) throws IOException {
        // Unlike getNewData, it sends the given time to the server and leaves newerNum untouched.
        // The reply replaces dataList in the same way as a new-data reply.
        Map<String, String> m = new HashMap<>();
        m.put("ref", "1");
        m.put("time", time + "");
        m.put("count", "10");
        if (type != 4) {
            m.put("school_id", LoginDao.user.getSchool().getId());
            m.put("sign", getMD5.MD5Format(
                    url.replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken()));
            m.put("token", BabyInPalmApplication.getToken());
        }
        InputStream is = OkHttp3Manager.getManager().postInputSream(url, m);
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer resultBuffer = new StringBuffer();
        String tempDataString = null;
        while ((tempDataString = in.readLine()) != null) {
            resultBuffer.append("\r\n");
            resultBuffer.append(tempDataString);
        }
        in.close();
        int code = parseOldJson(resultBuffer.toString(), type);
        if (code == 0)
            saveDb(type);
        return code;
    }

    /**
     * 请求历史数据2
     *
     * @param url
     * @param time 起始时间
     * @return json状态码‘code’
     * @throws IOException
     */
    public static int getOldData2(String url, long time, int type) throws IOException {
        // Builds the same request as getOldData and handles the reply in the same way, returning
        // the parsed code.
        Map<String, String> m = new HashMap<>();
        m.put("ref", "1");
        m.put("time", time + "");
        m.put("count", "10");
        if (type != 4) {
            m.put("school_id", LoginDao.user.getSchool().getId());
            m.put("sign", getMD5.MD5Format(
                    url.replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken()));
            m.put("token", BabyInPalmApplication.getToken());
        }
        InputStream is = OkHttp3Manager.getManager().postInputSream(url, m);
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer resultBuffer = new StringBuffer();
        String tempDataString = null;
        while ((tempDataString = in.readLine()) != null) {
            resultBuffer.append("\r\n");
            resultBuffer.append(tempDataString);
        }
        in.close();
        int code = parseOldJson(resultBuffer.toString(), type);
        if (code == 0)
            saveDb(type);
        return code;
    }

    /**
     * 检索历史数据
     *
     * @param time
     * @return
     */
    private static int checkOldCountFromHistoryByTime(long time, int type) {
        // Counts the cached items of the given type, giving 0 when the cache read returns null.
        // The time argument is not read.
        List<CommonBaseData> olddata = GetCommonDataUtil.getOldData(type);
        return olddata != null ? olddata.size() : 0;
    }

    /**
     * 解析最新数据json
     *
     * @param result
     * @param toptime
     * @return
     */
    public static int parseNewJson(String result, long toptime) {
        // Returns the server's code. A JSONException at any point is printed, and the method then
        // returns the code read so far: 0 if the text never parsed. Items added before the failure
        // stay in dataList. Each missing required key, such as id, content or user, throws and
        // ends the whole parse.
        int code = 0;
        try {
            JSONObject object = new JSONObject(result);
            code = object.getInt("code");
            if (code == 0) {
                // Cleared only once the code is 0, so an error reply keeps the old items.
                dataList.clear();
                JSONArray dataArray = object.getJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObj = dataArray.getJSONObject(i);
                        if (dataObj != null) {
                            CommonBaseData commonBaseData = new CommonBaseData();
                            commonBaseData.setId(dataObj.getString("id"));
                            commonBaseData.setContent(dataObj.getString("content"));

                            long time = dataObj.getLong("time");
                            // Strictly later only: an item whose time equals the time passed in is
                            // not counted as newer.
                            if (time > toptime) {
                                newerNum++;
                            }
                            commonBaseData.setTime(time);
                            String urls = dataObj.getString("url");
                            String url_scales = dataObj.getString("url_scale");
                            commonBaseData.setUrls(urls);
                            commonBaseData.setUrl_scales(url_scales);
                            // Builds two labels from the grade names. sign joins every name with
                            // 、, while sign_scale shows at most two names and then a count. For A,
                            // B, C, D, sign is A、B、C、D and sign_scale is A、B等 4 个班级. For A, B,
                            // sign_scale is A、B, and for A alone it is A.
                            if (dataObj.has("grades") && !dataObj.getString("grades").equals("[]")) {
                                StringBuffer signBuf = new StringBuffer();
                                StringBuffer signScaleBuf = new StringBuffer();
                                JSONArray gradeArray = dataObj.getJSONArray("grades");
                                for (int k = 0; k < gradeArray.length(); k++) {
                                    signBuf.append(gradeArray.getJSONObject(k).getString("name"));
                                    if (k != gradeArray.length() - 1) {//3、5
                                        signBuf.append("、");
                                    }
                                    if (k < 2) {
                                        signScaleBuf.append(gradeArray.getJSONObject(k).getString("name"));
                                        if (k < 1 && gradeArray.length() > 1) {
                                            signScaleBuf.append("、");
                                        }
                                    } else if (k == 2) {
                                        signScaleBuf.append("等 ");
                                        signScaleBuf.append(gradeArray.length());
                                        signScaleBuf.append(" 个班级");
                                    }
                                }
                                commonBaseData.setSign_scale(signScaleBuf.toString());
                                commonBaseData.setSign(signBuf.toString());
                            }
                            if (!urls.isEmpty()) {
                                List<ImageData> imageDataList = new ArrayList<>();
                                // Both lists are split on ; and paired by position. For example,
                                // urls "a;b" with url_scale "a1" give the pairs (a, a1) and (b,
                                // b).
                                String[] urlArray = urls.split(";");
                                String[] urlScaleArray = url_scales.split(";");
                                for (int j = 0; j < urlArray.length; j++) {
                                    ImageData imageData = new ImageData();
                                    imageData.setUrl(urlArray[j]);
                                    // a picture without its scaled url is previewed by its own url
                                    imageData.setUrl_scale(j < urlScaleArray.length ? urlScaleArray[j] : urlArray[j]);
                                    imageDataList.add(imageData);
                                }
                                commonBaseData.setImageList(imageDataList);
                            }
                            // An item reaches dataList only inside this block, after its user,
                            // likes and notes have been read.
                            JSONObject userObj = dataObj.getJSONObject("user");
                            if (userObj != null) {
                                User user = new User();
                                user.setId(userObj.getString("id"));
                                user.setName(userObj.getString("name"));
                                user.setUrl_scale(userObj.getString("picScaleUrl"));
                                if (dataObj.has("school_name")) {
                                    School school = new School();
                                    school.setName(dataObj.getString("school_name"));
                                    user.setSchool(school);
                                }
                                // Roles are joined with single spaces: ["teacher", "admin"]
                                // becomes "teacher admin", and an empty array gives "".
                                JSONArray roles = userObj.getJSONArray("roles");
                                String role = "";
                                for (int f = 0; f < roles.length(); f++) {
                                    if (f == 0) {
                                        role += roles.getString(f);
                                    } else {
                                        role += " " + roles.getString(f);
                                    }
                                }
                                user.setRole(role);
                                commonBaseData.setUser(user);

                                // Taken from the local goods table rather than the reply, so it
                                // reflects likes recorded on this device for the current user.
                                commonBaseData.setPraise_status(getGoodStatus(commonBaseData.getId()));
                                // A JSON null good reads as the text "null", which leaves goods
                                // unset on the item.
                                if (!dataObj.getString("good").equals("null")) {
                                    JSONObject goodobject = dataObj.getJSONObject("good");
                                    Goods goods = new Goods();
                                    goods.setSize(goodobject.getInt("size"));
                                    goods.setUserName(goodobject.getString("userName"));
                                    goods.setUrls(goodobject.getString("urls"));
                                    goods.setId(goodobject.getString("id"));
                                    commonBaseData.setGoods(goods);
                                }
                                commonBaseData.setNotesize(dataObj.getInt("noteSize"));
                                // An empty notes array is detected by its text "[]" and leaves the
                                // comment list unset. Each note's user carries role as one string,
                                // unlike the item's roles array.
                                if (!dataObj.getString("notes").equals("[]")) {
                                    JSONArray notes = dataObj.getJSONArray("notes");
                                    List<Notes> notesList = new ArrayList<>();
                                    for (int f = 0; f < notes.length(); f++) {
                                        Notes note = new Notes();
                                        JSONObject item = notes.getJSONObject(f);
                                        note.setId(item.getString("id"));
                                        note.setConid(item.getString("conId"));
                                        note.setContent(item.getString("content"));
                                        note.setTime(item.getString("time"));

                                        User noteUser = new User();
                                        JSONObject userjson = item.getJSONObject("user");
                                        noteUser.setId(userjson.getString("id"));
                                        noteUser.setRole(userjson.getString("role"));
                                        noteUser.setName(userjson.getString("name"));
                                        noteUser.setPhone(userjson.getString("phone"));
                                        noteUser.setUrl_scale(userjson.getString("picScalePath"));
                                        note.setUser(noteUser);
                                        notesList.add(note);

                                    }
                                    commonBaseData.setComment_list(notesList);
                                }
                                dataList.add(commonBaseData);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 解析历史数据json
     *
     * @param result
     * @return
     */
    public static int parseOldJson(String result, int type) {
        // Produces the same result as parseNewJson, with these differences: it leaves newerNum
        // alone, leaves the url fields unset when they read "null", requires a scaled URL for
        // every picture, and looks up the like status only when a token is set. type is not read
        // during parsing.
        int code = 0;
        try {
            JSONObject object = new JSONObject(result);
            code = object.getInt("code");
            if (code == 0) {
                dataList.clear();
                JSONArray dataArray = object.getJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObj = dataArray.getJSONObject(i);
                        if (dataObj != null) {
                            CommonBaseData commonBaseData = new CommonBaseData();
                            commonBaseData.setId(dataObj.getString("id"));
                            commonBaseData.setContent(dataObj.getString("content"));
                            long time = dataObj.getLong("time");
                            if (!dataObj.getString("good").equals("null")) {
                                JSONObject goodobject = dataObj.getJSONObject("good");
                                Goods goods = new Goods();
                                goods.setSize(goodobject.getInt("size"));
                                goods.setUserName(goodobject.getString("userName"));
                                goods.setUrls(goodobject.getString("urls"));
                                goods.setId(goodobject.getString("id"));
                                commonBaseData.setGoods(goods);
                            }
                            commonBaseData.setNotesize(dataObj.getInt("noteSize"));
                            if (!dataObj.getString("notes").equals("[]")) {
                                JSONArray notes = dataObj.getJSONArray("notes");
                                List<Notes> notesList = new ArrayList<>();
                                for (int f = 0; f < notes.length(); f++) {
                                    Notes note = new Notes();
                                    JSONObject item = notes.getJSONObject(f);
                                    note.setId(item.getString("id"));
                                    note.setConid(item.getString("conId"));
                                    note.setContent(item.getString("content"));
                                    note.setTime(item.getString("time"));
                                    User user = new User();
                                    JSONObject userjson = item.getJSONObject("user");
                                    user.setId(userjson.getString("id"));
                                    user.setRole(userjson.getString("role"));
                                    user.setName(userjson.getString("name"));
                                    user.setPhone(userjson.getString("phone"));
                                    user.setUrl_scale(userjson.getString("picScalePath"));
                                    note.setUser(user);
                                    notesList.add(note);
                                }
                                commonBaseData.setComment_list(notesList);
                            }

                            commonBaseData.setTime(time);
                            // The branch for the last item has an empty body, so the last item is
                            // handled like every other.
                            if (i == dataArray.length() - 1) {
                            }
                            String urls = dataObj.getString("url");
                            String url_scales = dataObj.getString("url_scale");
                            if (!urls.equals("null")) {
                                commonBaseData.setUrls(urls);
                            }
                            if (!url_scales.equals("null")) {
                                commonBaseData.setUrl_scales(url_scales);
                            }
                            if (dataObj.has("grades") && !dataObj.getString("grades").equals("[]")) {
                                StringBuffer signBuf = new StringBuffer();
                                StringBuffer signScaleBuf = new StringBuffer();
                                JSONArray gradeArray = dataObj.getJSONArray("grades");
                                for (int k = 0; k < gradeArray.length(); k++) {
                                    signBuf.append(gradeArray.getJSONObject(k).getString("name"));
                                    if (k != gradeArray.length() - 1) {
                                        signBuf.append("、");
                                    }
                                    if (k < 2) {
                                        signScaleBuf.append(gradeArray.getJSONObject(k).getString("name"));
                                        if (k < 1 && gradeArray.length() > 1) {
                                            signScaleBuf.append("、");
                                        }
                                    } else if (k == 2) {
                                        signScaleBuf.append("等 ");
                                        signScaleBuf.append(gradeArray.length());
                                        signScaleBuf.append(" 个班级");
                                    }
                                }
                                commonBaseData.setSign_scale(signScaleBuf.toString());
                                commonBaseData.setSign(signBuf.toString());
                            }
                            if (!urls.isEmpty()) {
                                List<ImageData> imageDataList = new ArrayList<>();
                                String[] urlArray = urls.split(";");
                                String[] urlScaleArray = url_scales.split(";");
                                // When url_scale has fewer parts than url, the index error ends
                                // the loop, logs the content and the scaled URLs, and keeps only
                                // the images paired so far. For example, 3 URLs and 2 scaled URLs
                                // give 2 images.
                                try {
                                    for (int j = 0; j < urlArray.length; j++) {
                                        ImageData imageData = new ImageData();
                                        imageData.setUrl(urlArray[j]);
                                        imageData.setUrl_scale(urlScaleArray[j]);
                                        imageDataList.add(imageData);
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    Log.d("xxx", commonBaseData.getContent());
                                    for (String aUrlScaleArray : urlScaleArray) {
                                        Log.d("xxx", aUrlScaleArray);
                                    }
                                }
                                commonBaseData.setImageList(imageDataList);
                            }
                            JSONObject userObj = dataObj.getJSONObject("user");
                            if (userObj != null) {
                                User user = new User();
                                user.setId(userObj.getString("id"));
                                user.setName(userObj.getString("name"));
                                user.setUrl_scale(userObj.getString("picScaleUrl"));
                                if (dataObj.has("school_name")) {
                                    School school = new School();
                                    school.setName(dataObj.getString("school_name"));
                                    user.setSchool(school);
                                }
                                JSONArray roles = userObj.getJSONArray("roles");
                                String role = "";
                                for (int f = 0; f < roles.length(); f++) {
                                    if (f == 0) {
                                        role += roles.getString(f);
                                    } else {
                                        role += " " + roles.getString(f);
                                    }
                                }
                                user.setRole(role);
                                commonBaseData.setUser(user);

                                // With no token, the database lookup is skipped and the praise
                                // status is left unset on the item.
                                if (!BabyInPalmApplication.getToken().equals("")) {
                                    commonBaseData.setPraise_status(getGoodStatus(commonBaseData.getId()));
                                }
                                dataList.add(commonBaseData);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取点赞状态
     *
     * @param id
     * @return
     */
    public static boolean getGoodStatus(String id) {
        // Returns true when the goods table has a row for this id and the logged-in user. With an
        // empty token it returns false without opening the database. Otherwise LoginDao.user must
        // be set. The cursor and the database are closed on every call.
        boolean istatus = false;
        if (!BabyInPalmApplication.getToken().isEmpty()) {
            SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getReadableDatabase();
            String sql = "select * from goods where id=? and user_id=?";
            Cursor cusor = db.rawQuery(sql, new String[]{id, LoginDao.user.getId()});
            if (cusor.getCount() != 0) {
                istatus = true;
            } else {
                istatus = false;
            }
            cusor.close();
            db.close();
        }
        return istatus;
    }

    /**
     * 将数据缓存起来
     */
    public static void saveDb(int type) {
        // An empty list is never written, so a reply with no items leaves the existing cache for
        // this type untouched.
        if (dataList.size() != 0)
            GetCommonDataUtil.saveNewCache(dataList, type);
    }

    /**
     * 从数据库读取常规数据
     *
     * @param dtype 数据类型，
     */
    public static void getDataFromDb(int dtype, long time, boolean refresh) {
        // Whatever refresh is, dataList ends up as the list that GetCommonDataUtil.getOldData
        // returns for dtype, because that assignment comes last. The time argument is not read.
        dataList = new ArrayList<>();
        if (refresh)
            dataList.clear();
        dataList = GetCommonDataUtil.getOldData(dtype);
    }


    /**
     * 删除数据
     * @param url       URL
     * @param itemId    删除所需要指定的id，这个根据情况定
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public static int deleteData(String url, String itemId, int type) throws JSONException, IOException {
        // Derives the delete endpoint by swapping every "get" in the URL for "delete". The signed
        // path is built the same way after the prefix is stripped. For example, a path of
        // /api/getNews becomes /api/deleteNews in both. type is not read, and the method returns
        // the parsed server code.
        String url2 = url.replace("get", "delete");
        Map<String, String> m = new HashMap<>();
        m.put("sign", getMD5.MD5Format(url.replaceAll("http://203.0.113.10/yunschool", "").replaceAll("get", "delete")
                        + "?token=" + BabyInPalmApplication.getToken()
        ));
        m.put("token", BabyInPalmApplication.getToken());
        m.put("id", itemId);
        return HttpUtilsWithSession.parseJson(OkHttp3Manager.getManager().postString(url2, m));
    }

    /**
     * 记录当前用户的点赞
     *
     * @param id
     */
    public static void addGoods(String id) {
        // Records a like for the current user. Afterwards getGoodStatus reports true for this id.
        // LoginDao.user must be set.
        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        String sql = "insert into goods(id,user_id) values(?,?)";
        db.execSQL(sql, new Object[]{id, LoginDao.user.getId()});
        db.close();
    }

    /**
     * 删除当前用户的点赞记录
     *
     * @param id
     */
    public static void removeGoods(String id) {
        // Deletes every row matching this id and the current user, so getGoodStatus then reports
        // false for it.
        SQLiteDatabase db = BabyInPalmApplication.getDbHelper().getWritableDatabase();
        String sql = "delete from goods where id=? and user_id=?";
        db.execSQL(sql, new Object[]{id, LoginDao.user.getId()});
        db.close();
    }
}
