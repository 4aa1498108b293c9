/*
 * Models one points deduction application as twelve private String fields, each with only a
 * getter. No code here can set them, so any value must arrive reflectively. Because point and
 * money are text too, a caller that adds or compares them has to parse them first and decide what
 * an empty or null value means.
 */
package com.fenridex.retailer.view.activity.entity;

/**
 * One points deduction application of queryPointPaymentDeductionListAction.do. Every value is a
 * String as received.
 */
public class IntegralListBean {
    private String point;
    private String applyDate;
    private String type;
    private String typeId;
    private String organName;
    private String warehouseName;
    private String money;
    private String billNo;
    private String status;
    private String statusId;
    private String applyId;
    private String remark;

    public String getPoint() {
        return point;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getOrganName() {
        return organName;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public String getMoney() {
        return money;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getRemark() {
        return remark;
    }
}
