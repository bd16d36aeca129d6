/*
 * Holds one notice as seven strings with plain getters and setters and no parsing; unlike the post
 * and article types it does not implement Serializable, so it cannot be put in an Intent as a
 * Serializable extra.
 */
package com.sydefen.babyinpalm.main.fragment.notice.entity;

/**
 * 系统消息: a notice of the app's makers, with its web page.
 */
public class Notice {
    private String id;
    private String title;
    private String tip;
    private String context;
    /**
     * date is kept as text exactly as set; any ordering or formatting by date is left to the
     * caller.
     */
    private String date;
    private String title_img;
    private String url;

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

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle_img() {
        return title_img;
    }

    public void setTitle_img(String title_img) {
        this.title_img = title_img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
