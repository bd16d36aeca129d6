/*
 * Holds the per-person detail behind an analysis chart: in and total counts, both 0 until set,
 * plus a list of AnalyseRowDetailData rows. GetAnalyseRowDataUtil fills one shared instance and
 * places rows flagged in ahead of the rest.
 */
package com.sydefen.babyinpalm.record.model;

import com.sydefen.babyinpalm.record.entity.AnalyseRowDetailData;

import java.util.ArrayList;
import java.util.List;

public class AnalyseTableDetailData {//图表数据集合
    List<AnalyseRowDetailData> datas = new ArrayList<>();
    private int totalCount = 0;//总数量
    private int inCount = 0;//入园数量

    public List<AnalyseRowDetailData> getDatas() {
        return datas;
    }

    public void setDatas(List<AnalyseRowDetailData> datas) {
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
