/*
 * Mutable container for a list of AnalyseRowData plus two counters, in and total, which start at
 * zero with an empty list.
 */
package com.sydefen.babyinpalm.record.entity;

import java.util.ArrayList;
import java.util.List;

public class AnalyseTableData {
    /**
     * 每项数据
     */
    List<AnalyseRowData> datas = new ArrayList<>();

    public List<AnalyseRowData> getDatas() {
        return datas;
    }

    /**
     * Keeps the passed list reference instead of copying it, so later changes to that list show
     * here; passing null makes getDatas return null.
     */
    public void setDatas(List<AnalyseRowData> datas) {
        this.datas = datas;
    }

    /**
     * 进入次数
     */
    private int inCount = 0;

    public int getInCount() {
        return inCount;
    }

    /**
     * Nothing checks inCount against totalCount or the list size; each value is set on its own.
     */
    public void setInCount(int inCount) {
        this.inCount = inCount;
    }

    /**
     * 出入总次数
     */
    private int totalCount = 0;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
