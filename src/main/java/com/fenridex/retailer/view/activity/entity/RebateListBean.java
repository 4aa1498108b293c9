/*
 * Represents one rebate record: identifiers, quarter, partner names, status, amount, target,
 * achievement, rate, policy and notes, all held as strings with a getter and setter each and no
 * other behaviour.
 */
package com.fenridex.retailer.view.activity.entity;

public class RebateListBean {


    /**
     * id : 主键ID

     quarter : 返利季度
     rebateCode : 返利单号
     bdName : BD名称
     inOrOut : 返利区分

     checkStatus : 确定状态
     checkStatusId : 确定状态Id
     money : 返利金额

     bdWName : BD负责人名称
     remark : 备注
     mark : 说明
     target : 返利目标
     achievement : 实际业绩
     rebateRate : 返利率
     rebatePolicy : 返利政策
     */

    private String id;
    private String quarter;
    private String rebateCode;
    private String bdName;
    private String inOrOut;
    /**
     * checkStatus carries display text and checkStatusId its code; they are set independently and
     * nothing keeps them in step.
     */
    private String checkStatus;
    private String checkStatusId;
    /**
     * money is text, so sums need parsing; adding "100" and "50" as strings yields "10050", not
     * 150.
     */
    private String money;
    private String bdWName;
    private String remark;
    private String mark;
    /**
     * target, achievement and rebateRate are stored as given; the class derives none of them from
     * the others, e.g. an achievement of "120" against a target of "100" does not change
     * rebateRate.
     */
    private String target;
    private String achievement;
    private String rebateRate;
    /**
     * rebatePolicy has no entry in the field notes above but is read and set like the rest.
     */
    private String rebatePolicy;

    /**
     * Accessors are listed in a different order from the fields; each still maps to the field of
     * the same name.
     */
    public String getRebatePolicy() {
        return rebatePolicy;
    }

    public void setRebatePolicy(String rebatePolicy) {
        this.rebatePolicy = rebatePolicy;
    }

    public String getAchievement() {
        return achievement;
    }

    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }

    public String getRebateRate() {
        return rebateRate;
    }

    public void setRebateRate(String rebateRate) {
        this.rebateRate = rebateRate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBdName() {
        return bdName;
    }

    public void setBdName(String bdName) {
        this.bdName = bdName;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getCheckStatusId() {
        return checkStatusId;
    }

    public void setCheckStatusId(String checkStatusId) {
        this.checkStatusId = checkStatusId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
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

    public String getInOrOut() {
        return inOrOut;
    }

    public void setInOrOut(String inOrOut) {
        this.inOrOut = inOrOut;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getQuarter() {
        return quarter;
    }

    public void setQuarter(String quarter) {
        this.quarter = quarter;
    }
}
