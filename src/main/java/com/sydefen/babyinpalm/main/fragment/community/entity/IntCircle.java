/*
 * Holds one post of a circle as the screens receive it: text, picture addresses, topic, author
 * fields, the liked flag, an attached goods item and a list of notes, each with a plain getter and
 * setter. It implements Serializable so a post can travel whole, for instance as an Intent extra;
 * serializing then also writes goodses and every element of notes, which succeeds only if their
 * classes are serializable or the fields are null.
 */
package com.sydefen.babyinpalm.main.fragment.community.entity;

import com.sydefen.babyinpalm.common.entity.Goods;
import com.sydefen.babyinpalm.common.entity.Notes;
import java.io.Serializable;
import java.util.List;

/**
 * A post of the interest circle; time holds epoch milliseconds, toped "1" means pinned.
 */
public class IntCircle implements Serializable {
    private String id;
    private String content;
    private String url;
    private String url_scale;
    /**
     * time is text; to compare or format it a caller parses it first, e.g.
     * Long.parseLong("1500000000000"), and must cope with null.
     */
    private String time;
    private String topicid;
    private String topicname;
    /**
     * toped is a string, so "1" must be matched with equals("1") rather than ==; it stays null
     * until set.
     */
    private String toped;
    private String tip_offed_status;
    private String userId;
    private String author;
    private String phone;
    private String icon;
    /**
     * Starts false on a new object until setLoveStatus(true) is called.
     */
    private boolean loveStatus;
    private Goods goodses;
    /**
     * notesize is kept apart from notes: setNotes does not change it and getNotes does not read
     * it, so the two can disagree.
     */
    private int notesize;
    private List<Notes> notes;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_scale() {
        return url_scale;
    }

    public void setUrl_scale(String url_scale) {
        this.url_scale = url_scale;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getTopicname() {
        return topicname;
    }

    public void setTopicname(String topicname) {
        this.topicname = topicname;
    }

    public String getToped() {
        return toped;
    }

    public void setToped(String toped) {
        this.toped = toped;
    }

    public String getTip_offed_status() {
        return tip_offed_status;
    }

    public void setTip_offed_status(String tip_offed_status) {
        this.tip_offed_status = tip_offed_status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isLoveStatus() {
        return loveStatus;
    }

    public void setLoveStatus(boolean loveStatus) {
        this.loveStatus = loveStatus;
    }

    public Goods getGoodses() {
        return goodses;
    }

    public void setGoodses(Goods goodses) {
        this.goodses = goodses;
    }

    public int getNotesize() {
        return notesize;
    }

    public void setNotesize(int notesize) {
        this.notesize = notesize;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this post.
     */
    public List<Notes> getNotes() {
        return notes;
    }

    public void setNotes(List<Notes> notes) {
        this.notes = notes;
    }
}
