/*
 * Holds one summary row: the organ's id and name, the month it covers, and that month's product
 * lines as BKRdetail objects. The class only stores values, and its getters and setters pass them
 * through unchanged.
 */
package com.fenridex.retailer.view.activity.bean;

import java.util.List;

/**
 * One organ and month of the monthly receive/send summary (queryRecAndDisSumAction.do),
 * with its product lines.
 */
public class BKRbean {
    private String organId;
    private String organName;
    private String yearMonth;
    /**
     * Null until setDetailList is called or the parser fills it, so check it before iterating.
     */
    private List<BKRdetail> detailList;

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public List<BKRdetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<BKRdetail> detailList) {
        this.detailList = detailList;
    }
}
