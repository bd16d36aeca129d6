package com.sydefen.babyinpalm.talk.entity;

/**
 * A contact of the user in the school (a teacher or a parent): who can be asked to approve a leave or be talked to.
 */
public class ConnectData {
    private String id;
    private String name;
    private String url_scale;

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

    public String getUrl_scale() {
        return url_scale;
    }

    public void setUrl_scale(String url_scale) {
        this.url_scale = url_scale;
    }
}
