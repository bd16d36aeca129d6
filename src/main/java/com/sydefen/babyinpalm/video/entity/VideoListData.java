/*
 * Plain holder for one video's fields, filled from server JSON by VideoDao.
 */
package com.sydefen.babyinpalm.video.entity;

public class VideoListData {
    public String pic_url;
    public String play_url;
    public String title;
    public String detail;
    public String createTime;
    public String id;
    public  String  typeId;
}
