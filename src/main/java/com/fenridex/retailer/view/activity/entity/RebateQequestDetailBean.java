/*
 * Holds one detail line of a rebate request: rebate type, bill number, amount and status, each
 * with a getter and setter.
 */
package com.fenridex.retailer.view.activity.entity;

public class RebateQequestDetailBean {


    /**
     * billNo : 申请单号
     * money : 金额
     * status : 状态
     */

        private String rebateType;
    /**
     * rebateTypeId is the code behind rebateType; nothing here keeps the pair consistent.
     */
    private String rebateTypeId;
    private String billNo;
    /**
     * money is kept as text; parse it before any arithmetic.
     */
    private String money;
    private String status;
    /**
     * statusId and status pair the same way as rebateTypeId and rebateType.
     */
    private String statusId;

    public String getRebateType() {
        return rebateType;
    }

    public void setRebateType(String rebateType) {
        this.rebateType = rebateType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getRebateTypeId() {
        return rebateTypeId;
    }

    public void setRebateTypeId(String rebateTypeId) {
        this.rebateTypeId = rebateTypeId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
