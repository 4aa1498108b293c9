/*
 * Holds one pending bill as text fields set one at a time with no parsing or checks; each getter
 * returns the value last set, or null if none was.
 */
package com.fenridex.retailer.view.activity.salesman.bean;

/**
 * A stock-check bill waiting for the salesman's audit, filled by hand from the reply.
 */
public class UserApproveBean {
    /**
     * billStatus and billType are free text as set, not enum values, so any comparison is by
     * string.
     */
    private String billStatus;
    private String organName;
    private String billType;
    private String planDate;
    private String billNo;
    /**
     * Null until setRemark is called, as there is no constructor that fills any field.
     */
    private String remark;

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
