/*
 * Holds one analysis chart's figures: an in count and a total count, both 0 until set, plus a list
 * of AnalyseRowData rows. GetAnalyseTableDataUtil fills one shared instance and puts rows with a
 * positive in count first.
 */
package com.sydefen.babyinpalm.record.model;

import com.sydefen.babyinpalm.record.entity.AnalyseRowData;

import java.util.ArrayList;
import java.util.List;

public class AnalyseTableData {//图表数据集合
    private int inCount = 0;//入园数量
    private int totalCount = 0;//总数量
    List<AnalyseRowData> datas = new ArrayList<>();

    public List<AnalyseRowData> getDatas() {
        return datas;
    }

    public void setDatas(List<AnalyseRowData> datas) {
        this.datas = datas;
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
