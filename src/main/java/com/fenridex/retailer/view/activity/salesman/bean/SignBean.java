/*
 * Carries one bill as plain fields that the filling code sets one at a time; nothing is derived or
 * checked, so each getter returns exactly the value last set and null for one never set. What a
 * field means depends on the bill kind, so the type has to be known before the fields are read.
 */
package com.fenridex.retailer.view.activity.salesman.bean;

import java.util.List;

/**
 * A bill to audit, filled by hand from the reply: a transfer (organs, warehouses, type, status,
 * reason) or a stock check (organ in fromOrgan, type, plan date in reason, recount reason in remark).
 */
public class SignBean {
    private String billNo;
    private String fromOrgan;
    private String fromWarehouse;
    private String status;
    private String toOrgan;
    private String toWarehouse;
    private String type;
    /**
     * Either a transfer's reason or a stock check's plan date, and no format check separates the
     * two, so only the type tells which.
     */
    private String reason;
    private String remark;
    /**
     * Null until setProDetails is called; the setter keeps the caller's list itself rather than a
     * copy, so later changes to that list show here too.
     */
    private List<SignDetailsBean> proDetails;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getFromOrgan() {
        return fromOrgan;
    }

    public void setFromOrgan(String fromOrgan) {
        this.fromOrgan = fromOrgan;
    }

    public String getFromWarehouse() {
        return fromWarehouse;
    }

    public void setFromWarehouse(String fromWarehouse) {
        this.fromWarehouse = fromWarehouse;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToOrgan() {
        return toOrgan;
    }

    public void setToOrgan(String toOrgan) {
        this.toOrgan = toOrgan;
    }

    public String getToWarehouse() {
        return toWarehouse;
    }

    public void setToWarehouse(String toWarehouse) {
        this.toWarehouse = toWarehouse;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<SignDetailsBean> getProDetails() {
        return proDetails;
    }

    public void setProDetails(List<SignDetailsBean> proDetails) {
        this.proDetails = proDetails;
    }
}
