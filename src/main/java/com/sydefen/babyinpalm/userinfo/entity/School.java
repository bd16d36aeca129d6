/*
 * Holds a school's id and name; it implements Serializable so a User holding it can be serialized
 * whole.
 */
package com.sydefen.babyinpalm.userinfo.entity;

import java.io.Serializable;

/**
 * A school that the user belongs to.
 */
public class School implements Serializable {
    private String id;
    private String name;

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
}
