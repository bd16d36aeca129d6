package com.sydefen.babyinpalm.babyrecipes.entity;

import java.io.Serializable;

/**
 * One meal of a day: its time (早餐, 午餐...) and what is served.
 */
public class Repies implements Serializable {
    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
