/*
 * Holds a points summary of total, usable and unusable points as strings, with a getter and setter
 * for each; nothing here computes one value from the others.
 */
package com.fenridex.retailer.suppport.entity;

public class QueryIntegralData {
    private String totalPoint;

    private String usablePoint;

    private String unusablePoint;

    public String getTotalPoint() {
        return this.totalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }

    public String getUsablePoint() {
        return this.usablePoint;
    }

    public void setUsablePoint(String usablePoint) {
        this.usablePoint = usablePoint;
    }

    public String getUnusablePoint() {
        return this.unusablePoint;
    }

    public void setUnusablePoint(String unusablePoint) {
        this.unusablePoint = unusablePoint;
    }
}
