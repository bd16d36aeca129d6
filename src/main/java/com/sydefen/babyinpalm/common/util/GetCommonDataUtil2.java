/*
 * Caches lists of CommonBaseData as Gson JSON strings in the app's shared preferences, with one
 * key per content type 0 to 4, using the static preferences and editor held by
 * BabyInPalmApplication. saveCache and deletedata overwrite a key. saveNewCache merges a new page
 * into what is stored by comparing item times. getOldData reads a key back and refreshes each
 * item's praise status from GetCommonDataUtil. clearData blanks all five keys, which the readers
 * treat the same as never cached.
 */
package com.sydefen.babyinpalm.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.model.CommonBaseData;

import java.util.ArrayList;
import java.util.List;

public class GetCommonDataUtil2 {
    /*
     * 保存数据的方法
     */
    public static void saveCache(List<CommonBaseData> datalist, int type) {
        // A type outside 0 to 4 keeps the empty name, so it reads and writes under an empty key
        // rather than failing.
        String name = "";

        switch (type) {
            case 0:
                name = "notes";
                break;
            case 1:
                name = "eat";
                break;
            case 2:
                name = "classlist";
                break;
            case 3:
                name = "babylist";
                break;
            case 4:
                name = "bulo";
                break;

            default:
                break;
        }

        BabyInPalmApplication.editor.putString(name, new Gson().toJson(datalist));
        // commit writes the change before returning, so a read straight after sees it.
        BabyInPalmApplication.editor.commit();

    }

    @SuppressWarnings("unchecked")
    public static void saveNewCache(List<CommonBaseData> datalist, int type) {
        String name = "";

        switch (type) {
            case 0:
                name = "notes";
                break;
            case 1:
                name = "eat";
                break;
            case 2:
                name = "classlist";
                break;
            case 3:
                name = "babylist";
                break;
            case 4:
                name = "bulo";
                break;

            default:
                break;
        }
        List<CommonBaseData> olddataList;
        // A missing or empty entry means nothing is cached yet, so the new list is stored as it
        // is.
        if (BabyInPalmApplication.preferences.getString(name, "").isEmpty()){
            olddataList=datalist;

        }else{
            olddataList = new Gson().fromJson(BabyInPalmApplication.preferences.getString(name, ""), new TypeToken<List<CommonBaseData>>() {
            }.getType());
            if (olddataList.size()==0){
                olddataList=datalist;
            }else if (!datalist.isEmpty()){ // an empty new list leaves the cache unchanged
                // With both lists ordered newest first, the merge prepends, appends or replaces.
                // Stored times [50, 40] with new [70, 60] give 50 < 60, so the result is [70, 60,
                // 50, 40]. New [30, 20] fails that test but 40 > 30, so it is appended. New [45,
                // 35] overlaps and fails both tests, so it replaces the cache.
                if (olddataList.get(0).getTime()<datalist.get(datalist.size()-1).getTime()){
                    olddataList.addAll(0,datalist);
                }else if (olddataList.get(olddataList.size()-1).getTime()>datalist.get(0).getTime()){
                    olddataList.addAll(datalist);
                }else{
                    olddataList= datalist;
                }
            }


        }
        BabyInPalmApplication.editor.putString(name, new Gson().toJson(olddataList));
        BabyInPalmApplication.editor.commit();

    }


    /**
     * 按照不同的类型数据来获取本地缓存
     *
     * @param type 数据类型
     * @return list
     */
    public static List<CommonBaseData> getOldData(int type) {
        List<CommonBaseData> dataList = new ArrayList<>();
        String name = "";

        switch (type) {
            case 0:
                name = "notes";
                break;
            case 1:
                name = "eat";
                break;
            case 2:
                name = "classlist";
                break;
            case 3:
                name = "babylist";
                break;
            case 4:
                name = "bulo";
                break;

            default:
                break;
        }
        // Without a stored entry, the empty ArrayList made above is returned.
        if (!BabyInPalmApplication.preferences.getString(name, "").isEmpty())
            dataList = new Gson().fromJson(BabyInPalmApplication.preferences.getString(name, ""), new TypeToken<List<CommonBaseData>>() {
            }.getType());



        // Praise status is not taken from the cache but looked up again for each item id, so
        // cached items show the current state.
        if (dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                CommonBaseData commonBaseData = dataList.get(i);
                // 获取点赞的状态
                commonBaseData.setPraise_status(GetCommonDataUtil.getGoodStatus(commonBaseData.getId()));

            }
        }

        return dataList;
    }

    /**
     * Takes the full remaining list, not a position, and overwrites the cache for the type with
     * it.
     */
    public static void deletedata(List<CommonBaseData> position, int type) {
        saveCache(position, type);
    }


    /**
     * Empty strings are written rather than keys being removed; every reader checks isEmpty and so
     * treats them as no cache.
     */
    public static void clearData() {
        BabyInPalmApplication.editor.putString("notes", "");
        BabyInPalmApplication.editor.putString("eat", "");
        BabyInPalmApplication.editor.putString("classlist", "");
        BabyInPalmApplication.editor.putString("babylist", "");
        BabyInPalmApplication.editor.putString("bulo", "");

        BabyInPalmApplication.editor.commit();

    }


}
