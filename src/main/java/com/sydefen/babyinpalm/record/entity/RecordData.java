/*
 * Holds one sign record for a list: the shown text (time, type, way, temperature) and picture
 * addresses as strings, plus originTime as a number and year, month and day as ints for grouping.
 * Every accessor only stores or returns its field.
 */
package com.sydefen.babyinpalm.record.entity;

/**
 * One sign record of a person: time and status, the way it was taken, temperature and photo; the date
 * parts group the rows by day.
 */
public class RecordData {
    private String id;
    private String name;
    /**
     * time is the text form; originTime is the value to sort by, since text times need not sort in
     * time order, e.g. "9:05" compares after "10:00" because '9' > '1'.
     */
    private String time;
    private String type;
    private String url;
    private String url_scale;
    private String way;
    private String temperature;
    /**
     * Nothing here derives year, month or day from originTime or keeps them in step; the code that
     * sets one must set the others to match.
     */
    private long originTime;
    private int year;
    private int month;
    private int day;
    /**
     * hideTime starts false, like every boolean field, until setHideTime(true) is called.
     */
    private boolean hideTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public long getOriginTime() {
        return originTime;
    }

    public void setOriginTime(long originTime) {
        this.originTime = originTime;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isHideTime() {
        return hideTime;
    }

    public void setHideTime(boolean hideTime) {
        this.hideTime = hideTime;
    }
}
