package com.sydefen.babyinpalm.record.entity;

/**
 * One class or department in the attendance overview: how many are in, of how many.
 */
public class AnalyseRowData {
    private String id;
    private String name;
    private int inCount;
    private int totalCount;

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

    public int getInCount() {
        return inCount;
    }

    public void setInCount(int inCount) {
        this.inCount = inCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
