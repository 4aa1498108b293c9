/*
 * Carries an organisation's point and rebate state as strings, filled and read through plain
 * getters and setters; the class holds no logic, so every flag and number stays text until a
 * caller parses it.
 */
package com.fenridex.retailer.view.activity.entity;

public class IntegralBean {


    /**
     * organId : 直接用接口返回的organId
     * isSupported : 类型：String，字段说明：是否积分支持（0：不支持，1：支持）
     * isConfirmed : 类型：String，字段说明：积分是否确认（0：未确认，1：确认）
     * rebateRate : 类型：String，字段说明：返利率
     * rebate : 类型：String，字段说明：返利
     * targetPoint : 类型：String，字段说明：目标积分
     * isReached : 类型：String，字段说明：本月是否达到返利标准（根据target_point和cur_point对比得到，0：未达到，1：达到）
     * curPoint : 类型：String，字段说明：当前积分
     * organName : 类型：String，字段说明：机构名称
     */

    public String organId;
    /**
     * The flags are text codes, so callers compare strings, for example
     * "1".equals(getIsSupported()), rather than test a boolean.
     */
    public String isSupported;
    public String isConfirmed;
    public String rebateRate;
    public String rebate;
    public String targetPoint;
    /**
     * isReached is stored as set; changing targetPoint or curPoint through their setters does not
     * update it, so the three can disagree until the whole bean is refilled.
     */
    public String isReached;
    /**
     * curPoint and targetPoint are strings; comparing "900" with "1000" as text puts "900" after
     * "1000", so parse both to numbers before comparing.
     */
    public String curPoint;
    public String organName;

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

    public String getIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(String isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public String getRebateRate() {
        return rebateRate;
    }

    public void setRebateRate(String rebateRate) {
        this.rebateRate = rebateRate;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public String getTargetPoint() {
        return targetPoint;
    }

    public void setTargetPoint(String targetPoint) {
        this.targetPoint = targetPoint;
    }

    public String getIsReached() {
        return isReached;
    }

    public void setIsReached(String isReached) {
        this.isReached = isReached;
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
