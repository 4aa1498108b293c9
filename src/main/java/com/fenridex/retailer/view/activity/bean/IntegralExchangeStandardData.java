package com.fenridex.retailer.view.activity.bean;

/**
 * Carries one product's exchange data as nine String fields, each with a plain getter and setter.
 * Values are stored exactly as given, with no parsing, trimming or checks, so null stays null.
 */
public class IntegralExchangeStandardData {
	/**
	 * Kept as a String; a caller that needs arithmetic must parse it and handle text that is not a
	 * number.
	 */
	private String packQuantity;
	private String gradePoint;
	private String productCode;
	/**
	 * Like gradePoint and scanPoint, a String with no numeric check.
	 */
	private String exchangePoint;
	private String materialCode;
	private String scanPoint;
	private String specMode;
	/**
	 * A separate field from specMode; setting one never changes the other.
	 */
	private String cartonSpecMode;
	private String productName;
	
	public String getPackQuantity() {
		return packQuantity;
	}
	public void setPackQuantity(String packQuantity) {
		this.packQuantity = packQuantity;
	}
	public String getGradePoint() {
		return gradePoint;
	}
	public void setGradePoint(String gradePoint) {
		this.gradePoint = gradePoint;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getExchangePoint() {
		return exchangePoint;
	}
	public void setExchangePoint(String exchangePoint) {
		this.exchangePoint = exchangePoint;
	}
	public String getMaterialCode() {
		return materialCode;
	}
	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}
	public String getScanPoint() {
		return scanPoint;
	}
	public void setScanPoint(String scanPoint) {
		this.scanPoint = scanPoint;
	}
	public String getSpecMode() {
		return specMode;
	}
	public void setSpecMode(String specMode) {
		this.specMode = specMode;
	}
	public String getCartonSpecMode() {
		return cartonSpecMode;
	}
	public void setCartonSpecMode(String cartonSpecMode) {
		this.cartonSpecMode = cartonSpecMode;
	}
	public String getProductName() {
		return productName;
	}
	/**
	 * Like every setter here, this stores the reference as given with no copy or check.
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}
}
