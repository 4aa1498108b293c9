/*
 * Describes one rebate request in a list: ids, amount, date, status, type, policy and notes as
 * strings, a fold flag and a list of RebateQequestDetailBean detail lines. Apart from the fold
 * flag's default, it is plain data with a getter and setter per field.
 */
package com.fenridex.retailer.view.activity.entity;

import java.util.List;

public class RebateRequestListBean {

    /**
     * applyId : 申请单号
     * money : 金额
     * rebateDate : 返利日期
     * status : 示单轨迹
     * rebateCode : 返利申请单号
     * bdWName : 返利单位
     * rebateType : 返利月份
     * remark : 备注
     * bdName : 示单标识
     */


    private String applyId;
    /**
     * rebateId is separate from applyId and rebateCode; none is derived from another.
     */
    private String rebateId;
    /**
     * money and rebateDate are kept as text; parse them before comparing or sorting, since "9"
     * sorts after "10" as a string.
     */
    private String money;
    private String rebateDate;
    private String status;
    private String rebateCode;
    private String bdWName;
    private String rebateType;
    private String remark;
    private String bdName;
    /**
     * rebateTypeId and statusId are codes paired with rebateType and status; each is set on its
     * own, so they can disagree.
     */
    private String rebateTypeId;
    private String statusId;
    private String rebatePolicy;
    /**
     * Starts true, so every new instance is folded until setFold(false) is called.
     */
    private boolean isFold = true;
    /**
     * Detail lines of this request; null until setDetails runs.
     */
    private List<RebateQequestDetailBean> details;

    public String getRebateId() {
        return rebateId;
    }

    public void setRebateId(String rebateId) {
        this.rebateId = rebateId;
    }

    /**
     * Named isFold and setFold, giving a bean property called fold rather than isFold.
     */
    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    /**
     * Returns the stored list itself; changes made through it change this request.
     */
    public List<RebateQequestDetailBean> getDetails() {
        return details;
    }

    public void setDetails(List<RebateQequestDetailBean> details) {
        this.details = details;
    }

    public String getRebatePolicy() {
        return rebatePolicy;
    }

    public void setRebatePolicy(String rebatePolicy) {
        this.rebatePolicy = rebatePolicy;
    }

    public String getRebateType() {
        return rebateType;
    }

    public void setRebateType(String rebateType) {
        this.rebateType = rebateType;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRebateDate() {
        return rebateDate;
    }

    public void setRebateDate(String rebateDate) {
        this.rebateDate = rebateDate;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getRebateCode() {
        return rebateCode;
    }

    public void setRebateCode(String rebateCode) {
        this.rebateCode = rebateCode;
    }

    public String getBdWName() {
        return bdWName;
    }

    public void setBdWName(String bdWName) {
        this.bdWName = bdWName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRebateTypeId() {
        return rebateTypeId;
    }

    public void setRebateTypeId(String rebateTypeId) {
        this.rebateTypeId = rebateTypeId;
    }

    public String getBdName() {
        return bdName;
    }

    public void setBdName(String bdName) {
        this.bdName = bdName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
