/*
 * Holds one video group as five strings with plain getters and setters; it implements Serializable
 * so a group can be passed whole, for instance as an Intent extra.
 */
package com.sydefen.babyinpalm.video.entity;

import java.io.Serializable;

/**
 * A group of videos.
 */
public class VideoGroupData implements Serializable {
    private String id;
    private String title;
    private String detail;
    private String picUrl;
    /**
     * createTime is text as set; nothing here parses or formats it, so sorting by it is up to the
     * caller.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
