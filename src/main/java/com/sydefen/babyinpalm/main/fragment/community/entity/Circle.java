/*
 * Carries one circle from the server's answer to the screens as a plain bean: every field is a
 * String, set and read through a matching setter and getter, with no parsing, checking or defaults
 * beyond Java's null. Unlike the post type it does not implement Serializable, so it cannot be
 * passed whole as a Serializable extra.
 */
package com.sydefen.babyinpalm.main.fragment.community.entity;

/**
 * An interest circle (topic); title is the group it is listed under in my circles.
 */
public class Circle {
    private String title;
    private String id;
    private String idType;
    private String name;
    private String detail;
    private String picScaleUrl;
    /**
     * The four counts from here on are text, not numbers: a caller needing arithmetic must parse
     * them, e.g. Integer.parseInt("12") gives 12, and must handle null or non-numeric text itself,
     * since parseInt throws NumberFormatException on both.
     */
    private String topicNum;
    private String concernNum;
    private String interactionNum;
    private String signNum;
    /**
     * creatorId and creatorName are stored apart; nothing here keeps the name in step with the id.
     */
    private String creatorId;
    private String creatorName;
    private String createType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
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

    public String getConcernNum() {
        return concernNum;
    }

    public void setConcernNum(String concernNum) {
        this.concernNum = concernNum;
    }

    public String getInteractionNum() {
        return interactionNum;
    }

    public void setInteractionNum(String interactionNum) {
        this.interactionNum = interactionNum;
    }

    public String getSignNum() {
        return signNum;
    }

    public void setSignNum(String signNum) {
        this.signNum = signNum;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreateType() {
        return createType;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }
}
