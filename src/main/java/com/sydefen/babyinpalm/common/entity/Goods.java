package com.sydefen.babyinpalm.common.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /** Takes one liker's own entry out, wherever it stands in the ';'-joined names and urls. */
    public void removeUser(String name) {
        List<String> names = new ArrayList<>(Arrays.asList(userName.split(";", -1)));
        List<String> urlList = new ArrayList<>(Arrays.asList(urls.split(";", -1)));
        int at = names.indexOf(name);
        if (at >= 0 && at < urlList.size()) {
            names.remove(at);
            urlList.remove(at);
        }
        userName = TextUtils.join(";", names);
        urls = TextUtils.join(";", urlList);
    }
}
