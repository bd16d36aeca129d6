/*
 * Holds one article as six strings with plain getters and setters, returned exactly as set; it
 * implements Serializable, so an article can be passed whole, for instance as an Intent extra to
 * the screen that shows it.
 */
package com.sydefen.babyinpalm.main.fragment.home.entity;

import java.io.Serializable;

/**
 * A parenting article: title, summary, picture and web address.
 */
public class Article implements Serializable {
    private String id;
    private String title;
    /**
     * decribe is spelled this way in the field, getter and setter alike, so callers must use
     * getDecribe and setDecribe as written.
     */
    private String decribe;
    private String pic_url;
    private String arType;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDecribe() {
        return decribe;
    }

    public void setDecribe(String decribe) {
        this.decribe = decribe;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getArType() {
        return arType;
    }

    public void setArType(String arType) {
        this.arType = arType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
