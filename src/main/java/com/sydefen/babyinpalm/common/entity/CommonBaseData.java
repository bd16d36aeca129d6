/*
 * Holds one post as read from the server: its text, time, pictures, author, like state, likes and
 * comments, through plain getters and setters. It is Serializable, but Java serialization of it
 * works only if User and the lists it holds are serializable as well.
 */
package com.sydefen.babyinpalm.common.entity;

import com.sydefen.babyinpalm.userinfo.entity.User;
import java.io.Serializable;
import java.util.List;

/**
 * A post of a feed (notice, meal, class notice, baby news, message board) with its likes and comments.
 */
public class CommonBaseData implements Serializable {
    private String id;
    private String content;
    /**
     * A long here, unlike Notes, which keeps its time as a String.
     */
    private long time;
    /**
     * urls and url_scales are plain strings kept apart from imageList; no setter updates one from
     * the other.
     */
    private String urls;
    private String url_scales;
    private String sign;
    private String sign_scale;
    /**
     * The getters return the stored lists themselves, not copies, so a caller changing a list
     * changes this post.
     */
    private List<ImageData> imageList;
    private User user;
    private boolean praise_status;
    private Goods goods;
    /**
     * A count stored on its own; nothing here ties it to the size of comment_list, so the two can
     * differ.
     */
    private int notesize;
    private List<Notes> comment_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public String getUrl_scales() {
        return url_scales;
    }

    public void setUrl_scales(String url_scales) {
        this.url_scales = url_scales;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign_scale() {
        return sign_scale;
    }

    public void setSign_scale(String sign_scale) {
        this.sign_scale = sign_scale;
    }

    public List<ImageData> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageData> imageList) {
        this.imageList = imageList;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isPraise_status() {
        return praise_status;
    }

    public void setPraise_status(boolean praise_status) {
        this.praise_status = praise_status;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public int getNotesize() {
        return notesize;
    }

    public void setNotesize(int notesize) {
        this.notesize = notesize;
    }

    public List<Notes> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<Notes> comment_list) {
        this.comment_list = comment_list;
    }
}
