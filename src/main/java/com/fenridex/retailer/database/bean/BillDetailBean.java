/*
 * Serializable record of one bill detail line: the bill number and type, the source and
 * destination organisation names and IDs, and the product number, code, ID, name, spec, unit and
 * total. Two fields, takeQuantity and scanQuantity, are kept on the device and start at "0" rather
 * than null. Every value, including the counts and the scan flag, is a String, so callers must
 * parse them.
 */
package com.fenridex.retailer.database.bean;

import java.io.Serializable;

/**
 * 单据明细信息
 */

public class BillDetailBean implements Serializable {

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    /**
     * Starts as "0", so parsing it before any scan has been recorded gives zero instead of failing
     * on null.
     */
    public String getScanQuantity() {
        return scanQuantity;
    }

    public void setScanQuantity(String scanQuantity) {
        this.scanQuantity = scanQuantity;
    }

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding or
     * removing members makes previously serialized instances fail to deserialize.
     */
    String productNo;
    //单据号码
    String billNo;
    //单据类型
    String billType;
    //出库部门名称
    String fromOrgName;
    //入库部门名称
    String toOrgName;
    //出库部门ID
    String fromOrgId;
    //入库部门ID
    String toOrgId;
    //商品编号
    String mcode;
    //商品ID
    String productId;
    //商品名称
    String productName;
    //规格
    String specMode;
    //计量单位
    String unitname;
    //总数
    String sjtotal;
    //是否需要扫底码
    String isChildNeedScan;

    //-----自用
    //已扫数量
    String takeQuantity = "0";
    //扫描数量
    String scanQuantity = "0";

    public String getFromOrgName() {
        return fromOrgName;
    }

    public void setFromOrgName(String fromOrgName) {
        this.fromOrgName = fromOrgName;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getToOrgName() {
        return toOrgName;
    }

    public void setToOrgName(String toOrgName) {
        this.toOrgName = toOrgName;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    /**
     * Returned exactly as it was set; nothing here checks or limits its value.
     */
    public String getIsChildNeedScan() {
        return isChildNeedScan;
    }

    public void setIsChildNeedScan(String isChildNeedScan) {
        this.isChildNeedScan = isChildNeedScan;
    }

    /**
     * The total is a String, so comparing it with the take or scan quantities needs numeric
     * parsing, because string order puts "10" before "9".
     */
    public String getSjtotal() {
        return sjtotal;
    }

    public void setSjtotal(String sjtotal) {
        this.sjtotal = sjtotal;
    }

    public String getTakeQuantity() {
        return takeQuantity;
    }

    public void setTakeQuantity(String takeQuantity) {
        this.takeQuantity = takeQuantity;
    }

    public String getSpecMode() {
        return specMode;
    }

    public void setSpecMode(String specMode) {
        this.specMode = specMode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getFromOrgId() {
        return fromOrgId;
    }

    public void setFromOrgId(String fromOrgId) {
        this.fromOrgId = fromOrgId;
    }

    public String getToOrgId() {
        return toOrgId;
    }

    public void setToOrgId(String toOrgId) {
        this.toOrgId = toOrgId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }
}
