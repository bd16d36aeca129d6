/*
 * Holds one leave request as plain values that callers fill through setters and read through
 * getters; nothing is checked or converted, so each field stays null until it is set, and text
 * such as the state or the creation time is kept exactly as given. Every field except the picture
 * list is a String.
 */
package com.sydefen.babyinpalm.forleave.entity;

import com.sydefen.babyinpalm.common.entity.ImageData;

import java.util.List;

/**
 * A leave request: who asked for which child and class, the days, the reason, the pictures (null when none), when it
 * was made (milliseconds, as text), its state ("审核" waiting, "已审核" approved), its type and who reviews it.
 */
public class ForLeaveRecord {
    private String id;
    private String className;
    private String content;
    /**
     * Stored and handed out by reference, so a caller that changes the list after setting or
     * getting it changes this record as well.
     */
    private List<ImageData> datas;
    private String startTime;
    private String endTime;
    private String day;
    /**
     * Kept as text, so ordering records by time needs a numeric parse first; as strings, for
     * example "999" sorts after "1000".
     */
    private String createTime;
    /**
     * Compared as plain text, so a state check must match the exact characters the server sends.
     */
    private String status;
    private String types;
    private String studentName;
    private String createName;
    private String createPhone;
    private String reviewName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, not a copy; it is null when the request has no pictures.
     */
    public List<ImageData> getDatas() {
        return datas;
    }

    /**
     * No copy is taken, and null is accepted as "no pictures".
     */
    public void setDatas(List<ImageData> datas) {
        this.datas = datas;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreatePhone() {
        return createPhone;
    }

    public void setCreatePhone(String createPhone) {
        this.createPhone = createPhone;
    }

    public String getReviewName() {
        return reviewName;
    }

    public void setReviewName(String reviewName) {
        this.reviewName = reviewName;
    }
}
