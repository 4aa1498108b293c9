/*
 * Holds one organisation's point-support figures as strings: id, name, support flag, target and
 * current points and a completion rate, with plain getters and setters and no checks or
 * conversions.
 */
package com.fenridex.retailer.view.activity.entity;

public class CustomerSupportEvaluatBean {

    /**
     * Fields are public as well as behind accessors, so code may read or change them directly;
     * completeRate is stored as given, not worked out from curPoint and targetPoint.
     */
    public String organId;
    public String isSupported;
    public String targetPoint;
    public String curPoint;
    public String organName;
    public String completeRate;

    public String getCompleteRate() {
        return completeRate;
    }

    public void setCompleteRate(String completeRate) {
        this.completeRate = completeRate;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getIsSupported() {
        return isSupported;
    }

    public void setIsSupported(String isSupported) {
        this.isSupported = isSupported;
    }

    public String getTargetPoint() {
        return targetPoint;
    }

    public void setTargetPoint(String targetPoint) {
        this.targetPoint = targetPoint;
    }

    public String getCurPoint() {
        return curPoint;
    }

    public void setCurPoint(String curPoint) {
        this.curPoint = curPoint;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }
}
