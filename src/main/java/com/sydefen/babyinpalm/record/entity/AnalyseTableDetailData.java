/*
 * Same shape as AnalyseTableData but holding AnalyseRowDetailData rows: a mutable list that starts
 * empty, plus in and total counters starting at zero.
 */
package com.sydefen.babyinpalm.record.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计
 */
public class AnalyseTableDetailData {
    /**
     * 每项数据
     */
    List<AnalyseRowDetailData> datas = new ArrayList<>();

    public List<AnalyseRowDetailData> getDatas() {
        return datas;
    }

    /**
     * Stores the reference itself, so the caller's list and this object share changes; null is
     * accepted and returned as is.
     */
    public void setDatas(List<AnalyseRowDetailData> datas) {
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
     * No check links inCount to totalCount or to the row count; callers set each one separately.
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
