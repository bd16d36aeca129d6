/*
 * Holds one camera's fields as plain Strings, each with a getter and a setter. It is Serializable,
 * so it can travel in an Intent or a Bundle.
 */
package com.sydefen.babyinpalm.directseeding.activity.entity;

import java.io.Serializable;

/**
 * One camera of the school, as the camera login lists it; thumbnail is the picture's URL, or the marker
 * "select"/"" on the settings screen.
 */
public class CameraInfo implements Serializable {
    /**
     * All eleven fields are Strings, so date, state and position arrive as text and any parsing or
     * comparison happens in the caller. Each is null until set.
     */
    private String sn, title, desc, date, state, school_id, school_name, classid, className, position, thumbnail;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Stores any string without checking it, so a marker and a URL are kept alike.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
