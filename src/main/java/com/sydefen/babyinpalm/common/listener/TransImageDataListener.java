/*
 * Callback interface passing an image list with a start index and View, a CommonBaseData item with
 * an int type code, or an index to delete.
 */
package com.sydefen.babyinpalm.common.listener;

import android.view.View;

import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.common.entity.ImageListData;

import java.util.List;

public interface TransImageDataListener {
    void setImageDataToActivityImageList(List<ImageListData> imageListData, int initIndex, View v);
    void StartItem(CommonBaseData commonBaseData, int type);
    void deleteItem(int index);
}
