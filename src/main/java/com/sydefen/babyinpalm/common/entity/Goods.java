package com.sydefen.babyinpalm.common.entity;

import java.io.Serializable;

/**
 * The likes of a post: how many, and the likers' names and pictures joined by ';'.
 */
public class Goods implements Serializable {
    private String id;
    private int size;
    private String userName;
    private String urls;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }
}
