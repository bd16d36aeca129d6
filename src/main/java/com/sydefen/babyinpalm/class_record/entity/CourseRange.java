package com.sydefen.babyinpalm.class_record.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A class's week timetable: the class name, the school year, the term (types 1 or 2) and one
 * ClassRecord per day, Sunday first.
 */
public class CourseRange implements Serializable {
    private String classname;
    private int types;
    private String year;
    private List<ClassRecord> classRecords;

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public List<ClassRecord> getClassRecords() {
        return classRecords;
    }

    public void setClassRecords(List<ClassRecord> classRecords) {
        this.classRecords = classRecords;
    }
}
