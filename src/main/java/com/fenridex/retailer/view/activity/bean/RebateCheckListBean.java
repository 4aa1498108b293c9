package com.fenridex.retailer.view.activity.bean;

/**
 * Holds one rebate record as String fields plus three boolean flags, every one read and written
 * through plain getters and setters. No method validates or converts a value, and no method keeps
 * any two fields consistent, such as checkStatus and checkStatusId. The flags start fixed: appeal
 * and confirm false, gone true, until a setter changes them. fieldName and fieldValue form a
 * separate name and value pair that the class never links to the other fields.
 */
public class RebateCheckListBean {
	private String id;
	private String rebateCode;
	private String rebateCondition;//返利档位
	/**
	 * A String, like achievement, so any comparison of the two needs parsing by the caller.
	 */
	private String target;
	private String achievement;
	/**
	 * Kept apart from checkStatusId; setting one leaves the other as it was.
	 */
	private String checkStatus;
	private String checkStatusId;
	private String bdName;
	private String quarter;
	/**
	 * A String; no numeric format is checked.
	 */
	private String money;
	private String bdWName;
	private String inOrOut;
	private String mark;
	private String rebatePolicy;
	private String remark;
	private String rebateRate;
	private String productQualified;
	private String otherQualified;
	private String appraisalConsume;
	private String contractApproveMsg; 
	/**
	 * The only boolean field other than isConfirm that starts false.
	 */
	private boolean isAppeal = false;
	private boolean isConfirm = false;
	/**
	 * Starts true, unlike the other two flags, so a new instance reports gone until
	 * setGone(false).
	 */
	private boolean isGone=true;

	/**
	 * Stored as plain Strings with no link to the named fields above; reading fieldName gives text
	 * only.
	 */
	private String fieldName;
	private String fieldValue;

	public String getContractApproveMsg() {
		return contractApproveMsg;
	}

	public void setContractApproveMsg(String contractApproveMsg) {
		this.contractApproveMsg = contractApproveMsg;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getRebateCondition() {
		return rebateCondition;
	}

	public void setRebateCondition(String rebateCondition) {
		this.rebateCondition = rebateCondition;
	}

	public String getProductQualified() {
		return productQualified;
	}

	public void setProductQualified(String productQualified) {
		this.productQualified = productQualified;
	}

	public String getOtherQualified() {
		return otherQualified;
	}

	public void setOtherQualified(String otherQualified) {
		this.otherQualified = otherQualified;
	}

	public String getAppraisalConsume() {
		return appraisalConsume;
	}

	public void setAppraisalConsume(String appraisalConsume) {
		this.appraisalConsume = appraisalConsume;
	}

	public boolean isAppeal() {
		return isAppeal;
	}

	/**
	 * The parameter has the same name as the field, so this. is required or the field would never
	 * change.
	 */
	public void setAppeal(boolean isAppeal) {
		this.isAppeal = isAppeal;
	}

	public boolean isConfirm() {
		return isConfirm;
	}

	public void setConfirm(boolean isConfirm) {
		this.isConfirm = isConfirm;
	}

	public boolean isGone() {
		return isGone;
	}

	/**
	 * Same shadowing as setAppeal: without this. the parameter would be assigned to itself.
	 */
	public void setGone(boolean isGone) {
		this.isGone = isGone;
	}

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
	/**
	 * Takes any string, with no check against checkStatusId.
	 */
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


	/**
	 * Read and written like the others, with no check on its format.
	 */
	public String getQuarter() {
		return quarter;
	}

	public void setQuarter(String quarter) {
		this.quarter = quarter;
	}



}
