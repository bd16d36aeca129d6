/*
 * Caches lists as Gson JSON strings in the application's shared preferences and reads them back.
 * It writes through BabyInPalmApplication.editor with a synchronous commit() and reads through
 * BabyInPalmApplication.preferences. Common lists are keyed by an int type, and saveNewCache
 * merges new pages into the stored list instead of replacing it. Readers treat an empty stored
 * string as no data, which is why clearData blanks keys rather than removing them. Loaded items
 * get their like status refreshed from GetCommonDataDao, and video lists are kept as one map from
 * type id to list.
 */
package com.sydefen.babyinpalm.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.sydefen.babyinpalm.main.fragment.home.entity.Article;
import com.sydefen.babyinpalm.video.entity.VideoGroupData;
import com.sydefen.babyinpalm.video.entity.VideoListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//获取本地缓存的具有相似结构的数据
public class GetCommonDataUtil {
    //缓存数据
    public static void saveCache(List<CommonBaseData> datalist,int type){
        // Type 0 maps to notes, 1 to eat, 2 and 5 both to classlist, 3 to babylist and 4 to bulo;
        // any other type keeps the initial name value. getOldData and saveNewCache repeat this
        // same mapping, so a change here must be copied there.
        String name="";
        switch (type){
            //note
            case 0:
                name="notes";
                break;
            //饮食
            case 1:
                name="eat";
                break;
            //班级通知
            case 2:
            case 5:
                name="classlist";
                break;
            case 3:
                //宝宝动态
                name="babylist";
                break;
            case 4:
                //布鲁
                name="bulo";
                break;
        }
        // Overwrites whatever was stored under the key with the whole given list.
        BabyInPalmApplication.editor.putString(name, new Gson().toJson(datalist));
        BabyInPalmApplication.editor.commit();
    }
    //缓存数据
    public synchronized static void saveNewCache(List<CommonBaseData> datalist,int type){
        // The method holds a class-level lock, so one saveNewCache read-merge-write finishes
        // before another starts; the key mapping matches saveCache.
        String name="";
        switch (type){
            //note
            case 0:
                name="notes";
                break;
            //饮食
            case 1:
                name="eat";
                break;
            //班级通知
            case 2:
            case 5:
                name="classlist";
                break;
            case 3:
                //宝宝动态
                name="babylist";
                break;
            case 4:
                //布鲁
                name="bulo";
                break;
        }
        List<CommonBaseData> olddataList;
        // With nothing stored, the incoming list is saved as it is.
        if(BabyInPalmApplication.preferences.getString(name,"").isEmpty()){
            olddataList=datalist;
        }else {
        	olddataList = new Gson().fromJson(BabyInPalmApplication.preferences.getString(name, ""),
                    new TypeToken<List<CommonBaseData>>() {
                    }.getType());
        	 if(olddataList.size()==0){
                 olddataList=datalist;
             }else {
             	try {
						// The checks compare the stored head with the incoming tail, which fits
						// lists ordered newest first. For example, stored [90,80] and new
						// [120,100] give 90<100, so the new list is prepended to make
						// [120,100,90,80]. Stored [90,80] and new [70,60] fail that test, but
						// 80>70, so the new list is appended.
						if(olddataList.get(0).getTime()<datalist.get(datalist.size()-1).getTime()){
						  olddataList.addAll(0, datalist);
						}else {
							 if (olddataList.get(olddataList.size()-1).getTime()>datalist.get(0).getTime()){
							     olddataList.addAll(datalist);
							 }else {
								 // Overlapping ranges, such as stored [90,80] and new [95,85],
								 // pass neither test, so the stored list is dropped and only the
								 // new list is kept.
								 olddataList=datalist;
							 }
						     }
				} catch (IndexOutOfBoundsException e) {
					// An empty incoming list makes datalist.get(-1) throw; the stored list is then
					// written back unchanged.
					e.printStackTrace();
				}

             }
       	}

        BabyInPalmApplication.editor.putString(name, new Gson().toJson(olddataList));
        BabyInPalmApplication.editor.commit();
    }
    //获取缓存数据
    public static List<CommonBaseData> getOldData(int type){
        // Starts as an empty list, so a missing or blank entry returns an empty list rather than
        // null.
        List<CommonBaseData> dataList=new ArrayList<>();
        String name="";
        switch (type){
            //note
            case 0:
                name="notes";
                break;
            //饮食
            case 1:
                name="eat";
                break;
            //班级通知
            case 2:
            case 5:
                name="classlist";
                break;
            case 3:
                //宝宝动态
                name="babylist";
                break;
            case 4:
                //布鲁
                name="bulo";
                break;
        }
        if(!BabyInPalmApplication.preferences.getString(name,"").isEmpty()) {
            dataList = new Gson().fromJson(BabyInPalmApplication.preferences.getString(name, ""),
                    new TypeToken<List<CommonBaseData>>() {
                    }.getType());
        }
        //获取点赞情况
        if(dataList.size()!=0) {
            for (int i = 0; i < dataList.size(); i++) {
                CommonBaseData commonBaseData = dataList.get(i);
                // Each item's praise status from the cached JSON is replaced by the value
                // GetCommonDataDao.getGoodStatus returns for its id.
                commonBaseData.setPraise_status(GetCommonDataDao.getGoodStatus(commonBaseData.getId()));
            }
        }
        return dataList;
    }

    //获取缓存动态数据
    public static List<IntCircle> getOldDataIntCircle(){
        // Community posts use the fixed key community and follow the same load-then-refresh
        // pattern as getOldData.
        List<IntCircle> intCircleList=new ArrayList<>();
        String jsonContent = BabyInPalmApplication.preferences.getString("community", "");
        if(!jsonContent.isEmpty()) {
            intCircleList = new Gson().fromJson(jsonContent,
                    new TypeToken<List<IntCircle>>() {
                    }.getType());
        }
        if(intCircleList.size()!=0) {
            for (int i = 0; i < intCircleList.size(); i++) {
                IntCircle intcircle = intCircleList.get(i);
                // The love status is refreshed per post id from GetCommonDataDao, overriding the
                // cached value.
                intcircle.setLoveStatus(GetCommonDataDao.getGoodStatus(intcircle.getId()));
            }
        }
        return intCircleList;
    }

    //缓存动态数据
    public static void saveIntCircle(List<IntCircle> intCircleList){

        BabyInPalmApplication.editor.putString("community",new Gson().toJson(intCircleList));
        BabyInPalmApplication.editor.commit();

    }


    //缓存文章数据
    public static void saveArticle(List<Article> articles, int type){
        // Type 1 writes to article1, and every other type writes to article2; getOldArticle reads
        // with the same split.
        if(type==1) {
            BabyInPalmApplication.editor.putString("article1", new Gson().toJson(articles));
        }else {
            BabyInPalmApplication.editor.putString("article2", new Gson().toJson(articles));
        }
        BabyInPalmApplication.editor.commit();
    }

    //获取文章动态数据
    public static List<Article> getOldArticle(int type){
        List<Article> article=new ArrayList<>();
        String jsonContent;
        if(type==1) {
            jsonContent = BabyInPalmApplication.preferences.getString("article1", "");
        }else {
            jsonContent = BabyInPalmApplication.preferences.getString("article2", "");
        }
        if(!jsonContent.isEmpty()) {
            article = new Gson().fromJson(jsonContent,
                    new TypeToken<List<Article>>() {
                    }.getType());
        }
        return article;
    }



    //保存视频类型列表
    public static void saveVideoType(List<VideoGroupData> videoGroupDatas){
        BabyInPalmApplication.editor.putString("video_type",new Gson().toJson(videoGroupDatas));
        BabyInPalmApplication.editor.commit();
    }



    //保存某一个页面列表
    public static void saveVideo(String type_id,List<VideoListData> videoListDatas){
        // Read-modify-write of the single video map: only the entry for type_id is replaced, and
        // other types' cached lists are written back as they were.
        Map<String,List<VideoListData>> listMap=GetOldMapVideoListData();
        listMap.put(type_id,videoListDatas);
        BabyInPalmApplication.editor.putString("video",new Gson().toJson(listMap));
        BabyInPalmApplication.editor.commit();
    }


    //获取缓存的视频类型列表
    public static List<VideoGroupData> GetOldVideoGroupData(){
        List<VideoGroupData> videoGroupDatas=new ArrayList<>();
        String jsonContent = BabyInPalmApplication.preferences.getString("video_type", "");
        if(!jsonContent.isEmpty()) {
            videoGroupDatas = new Gson().fromJson(jsonContent,
                    new TypeToken<List<VideoGroupData>>() {
                    }.getType());
        }
        return videoGroupDatas;
    }

    //一次性获取所有缓存表
    public static Map<String,List<VideoListData>> GetOldMapVideoListData(){
        // An empty HashMap is returned when nothing is stored, so saveVideo can always put into
        // the result.
        Map<String,List<VideoListData>> listMap=new HashMap<>();
        String jsonContent = BabyInPalmApplication.preferences.getString("video", "");
        if(!jsonContent.isEmpty()) {
            listMap = new Gson().fromJson(jsonContent,
                    new TypeToken<Map<String,List<VideoListData>>>() {
                    }.getType());
        }
        return listMap;
    }


    //获取缓存的视频列表
    public static List<VideoListData> GetOldVideoListData(String type_id){
        List<VideoListData> videoListDatas;
        videoListDatas = GetOldMapVideoListData().get(type_id);
        // A type id with no cached entry gets a fresh empty list instead of null.
        if(videoListDatas==null){
            return new ArrayList<>();
        }
        return videoListDatas;
    }

    //缓存数据
    public static void deletedata(List<CommonBaseData> datalist,int type){
        // Deleting just overwrites the stored list through saveCache, so callers must pass the
        // list that remains after removal.
        saveCache(datalist,type);
    }
    //清空缓存
    public static void clearData(boolean isLoginout){
        // The application-level cache is cleared first, and then every cache key listed here is
        // set to an empty string, which the readers treat as no data.
        BabyInPalmApplication.clearCache(isLoginout);
        BabyInPalmApplication.editor.putString("notes","");
        BabyInPalmApplication.editor.putString("eat", "");
        BabyInPalmApplication.editor.putString("classlist","");
        BabyInPalmApplication.editor.putString("babylist", "");
        BabyInPalmApplication.editor.putString("bulo", "");
        BabyInPalmApplication.editor.putString("camerainfo", "");
        // The token is blanked only on logout; a plain cache clear keeps it.
        if(isLoginout){
           BabyInPalmApplication.editor.putString("token", "");
       }

        BabyInPalmApplication.editor.putString("community", "");
        BabyInPalmApplication.editor.putString("article1", "");
        BabyInPalmApplication.editor.putString("article2", "");
        BabyInPalmApplication.editor.putString("video_type", "");
        BabyInPalmApplication.editor.putString("video", "");
        BabyInPalmApplication.editor.commit();
    }


}
