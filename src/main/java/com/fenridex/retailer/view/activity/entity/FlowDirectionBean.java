/*
 * Describes one step of a code's trace as seven mutable Strings in two halves: the in fields for
 * the receiving organ and the out fields for the sending one, each with a name, a date and a
 * points value. Nothing is parsed, so dates and points stay text, and type is compared as a string
 * by whoever reads it.
 */
package com.fenridex.retailer.view.activity.entity;

/**
 * One move in a code's trace (queryCodeTraceAction.do, traceDetail): the receiving and the
 * sending organ with their dates and points; type "7" is a return.
 */
public class FlowDirectionBean {
    private String inOrganName;
    private String inDate;
    private String inBonusPoint;
    private String outOrganName;
    private String outDate;
    private String outBonusPoint;
    /**
     * A plain text code; the class comment gives "7" as a return, so a reader compares it with
     * equals rather than as a number.
     */
    private String type;

    public String getInOrganName() {
        return inOrganName;
    }

    public void setInOrganName(String inOrganName) {
        this.inOrganName = inOrganName;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public String getInBonusPoint() {
        return inBonusPoint;
    }

    public void setInBonusPoint(String inBonusPoint) {
        this.inBonusPoint = inBonusPoint;
    }

    public String getOutOrganName() {
        return outOrganName;
    }

    public void setOutOrganName(String outOrganName) {
        this.outOrganName = outOrganName;
    }

    public String getOutDate() {
        return outDate;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public String getOutBonusPoint() {
        return outBonusPoint;
    }

    public void setOutBonusPoint(String outBonusPoint) {
        this.outBonusPoint = outBonusPoint;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
