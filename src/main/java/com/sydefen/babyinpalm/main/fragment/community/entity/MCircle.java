/*
 * Holds one community circle's data as a plain mutable record. Each field is a String with a
 * getter that returns it unchanged and a setter that overwrites it, with no checks, conversion or
 * shared state. Callers may set fields in any order, and reading a field before it is set returns
 * null.
 */
package com.sydefen.babyinpalm.main.fragment.community.entity;

/**
 * There is no equals, hashCode or toString of its own, so two instances holding the same values
 * compare equal only when they are the same object.
 */
public class MCircle {
    private String id;              // 圈id
    private String icon;            // 圈头像
    private String name;            // 社区圈名称
    private String decribe;         // 圈简介
    private String picurl;          // 封面图
    private String picScaleUrl;     // 封面图缩放路径
    /**
     * The counts from here down are kept as text, not numbers, so callers must parse them; a null
     * or non-numeric value passes through untouched.
     */
    private String topicNum;        // 社区圈话题数
    private String personsNum;      // 参圈人数
    private String fans;            // 粉丝人数
    private String pointsCom;       // 互动点数
    private String pointsOther;     // 他圈互动点数
    private String topicsCom;       // 互动话题数
    private String topicsOther;     // 他圈话题数
    private String tipOffedNum;     // 被举报次数
    private String accountStatus;   // 账户状态


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The accessor names follow the field's spelling decribe exactly, so anything matching on
     * property names must use that spelling.
     */
    public String getDecribe() {
        return decribe;
    }

    public void setDecribe(String decribe) {
        this.decribe = decribe;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getPicScaleUrl() {
        return picScaleUrl;
    }

    public void setPicScaleUrl(String picScaleUrl) {
        this.picScaleUrl = picScaleUrl;
    }


    public String getTopicNum() {
        return topicNum;
    }

    public void setTopicNum(String topicNum) {
        this.topicNum = topicNum;
    }

    public String getPersonsNum() {
        return personsNum;
    }

    public void setPersonsNum(String personsNum) {
        this.personsNum = personsNum;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getPointsCom() {
        return pointsCom;
    }

    public void setPointsCom(String pointsCom) {
        this.pointsCom = pointsCom;
    }

    public String getPointsOther() {
        return pointsOther;
    }

    public void setPointsOther(String pointsOther) {
        this.pointsOther = pointsOther;
    }

    public String getTopicsCom() {
        return topicsCom;
    }

    public void setTopicsCom(String topicsCom) {
        this.topicsCom = topicsCom;
    }

    public String getTopicsOther() {
        return topicsOther;
    }

    public void setTopicsOther(String topicsOther) {
        this.topicsOther = topicsOther;
    }

    public String getTipOffedNum() {
        return tipOffedNum;
    }

    public void setTipOffedNum(String tipOffedNum) {
        this.tipOffedNum = tipOffedNum;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    /**
     * Any string is accepted, including null or empty, because the status is never checked against
     * a fixed set of values.
     */
    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }
}
