/*
 * A child as read from the student list reply, with its id, name and class.
 */
package com.sydefen.babyinpalm.childinfo.entity;

/**
 * A child of the logged-in parent, with the class (grade) it is in.
 */
public class Student {
    private String id;
    private String name;
    /**
     * ChildInfoActivity passes grade_id and grade_name on to the record screen as
     * "organization_id" and "classname".
     */
    private String grade_id;
    private String grade_name;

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

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }
}
