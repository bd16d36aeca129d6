package com.sydefen.babyinpalm.class_record.entity;

import java.io.Serializable;

/**
 * One day of a class's timetable: the weekday name, its date (yyyy-MM-dd), the morning and the
 * afternoon courses.
 */
public class ClassRecord implements Serializable {
    private String week;
    private String date;
    private String dayup;
    private String daydown;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayup() {
        return dayup;
    }

    public void setDayup(String dayup) {
        this.dayup = dayup;
    }

    public String getDaydown() {
        return daydown;
    }

    public void setDaydown(String daydown) {
        this.daydown = daydown;
    }
}
