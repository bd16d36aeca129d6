/*
 * Holds one person as nine strings and a School, with plain getters and setters. It implements
 * Serializable and marks no field transient, so serializing a User writes every field, the two
 * password fields and the school included.
 */
package com.sydefen.babyinpalm.userinfo.entity;

import java.io.Serializable;

/**
 * A person of the school: the logged-in user, or the author of a post or comment.
 */
public class User implements Serializable {
    private String id;
    private String name;
    private String phone;
    /**
     * password and encodePassword are separate fields; setting one does not fill the other.
     */
    private String password;
    private String encodePassword;
    private String role;
    private String url;
    private String url_scale;
    /**
     * classids is one string; any list format inside it is not interpreted here.
     */
    private String classids;
    /**
     * school is null until setSchool is called; the contact loader reads getSchool().getId() of
     * the logged-in user, so that user's school must be set first.
     */
    private School school;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncodePassword() {
        return encodePassword;
    }

    public void setEncodePassword(String encodePassword) {
        this.encodePassword = encodePassword;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    public String getClassids() {
        return classids;
    }

    public void setClassids(String classids) {
        this.classids = classids;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }
}
