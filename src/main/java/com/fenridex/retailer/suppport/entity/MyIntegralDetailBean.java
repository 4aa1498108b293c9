/*
 * Holds one points-change record, with its mode, change date, point value, reason label and status
 * each kept as a raw string and exposed through a getter and setter.
 */
package com.fenridex.retailer.suppport.entity;

public class MyIntegralDetailBean {
    private String mode;
    private String pointChangeDate;
    /**
     * Kept as text, so callers must parse it before doing any arithmetic.
     */
    private String point;
    private String pointChangeReasonLabel;
    private String status;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPointChangeDate() {
        return pointChangeDate;
    }

    public void setPointChangeDate(String pointChangeDate) {
        this.pointChangeDate = pointChangeDate;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPointChangeReasonLabel() {
        return pointChangeReasonLabel;
    }

    public void setPointChangeReasonLabel(String pointChangeReasonLabel) {
        this.pointChangeReasonLabel = pointChangeReasonLabel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
