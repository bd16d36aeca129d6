/*
 * A class of the school that can be sent to, with a flag for whether it is chosen.
 */
package com.sydefen.babyinpalm.childinfo.entity;

import java.io.Serializable;

/**
 * 班级: a class of the school, and whether it is chosen.
 */
public class Grade implements Serializable {
    private String id;
    private String name;
    /**
     * Toggled by the class picker in ActivityAddData, which sends the ids of the chosen grades
     * only.
     */
    private boolean selected;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
