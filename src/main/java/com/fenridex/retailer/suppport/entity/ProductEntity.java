/*
 * Holds one product line of a bill or of a scan summary: ids and names, spec, several counts kept
 * as strings, carton weight, the scan-child flag, the sending and receiving organisations, and a
 * list selection flag. It is Serializable so a line, alone or inside a BillEntity's
 * productEntities, can be put into a Bundle. Counts are text and nothing here parses or compares
 * them.
 */
package com.fenridex.retailer.suppport.entity;

import java.io.Serializable;

/**
 * 单据或扫码汇总中的一个产品行（可放进 Bundle 传递）。
 */
public class ProductEntity implements Serializable {
    /**
     * Explicit version id, so Java serialization does not derive one from the fields; BillEntity
     * depends on this class being Serializable.
     */
    private static final long serialVersionUID = 1L;

    private String productId;
    private String productNo;
    private String productName;
    private String productSpec;
    // 计划数量
    private String productCount;
    // 已扫条码数量
    private String idcodeCount;
    // 确认数量
    private String confirmCount;
    // 出库条码数量
    private String outCount;
    /**
     * Kept as text like the counts; any arithmetic on it needs a parse in the caller.
     */
    private String cartonWeight;
    // 是否需要扫底码（"1" 需要）
    private String isChildNeedScan;
    /**
     * Each line carries its own organisation pair, separate from the pair on the bill that holds
     * it; these fields are reached here only through their setters.
     */
    private String fromOrgId;
    private String fromOrgName;
    private String toOrgId;
    private String toOrgName;
    // 列表中是否选中
    private boolean selected;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductSpec() {
        return productSpec;
    }

    public void setProductSpec(String productSpec) {
        this.productSpec = productSpec;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getIdcodeCount() {
        return idcodeCount;
    }

    public void setIdcodeCount(String idcodeCount) {
        this.idcodeCount = idcodeCount;
    }

    public String getConfirmCount() {
        return confirmCount;
    }

    public void setConfirmCount(String confirmCount) {
        this.confirmCount = confirmCount;
    }

    public void setOutCount(String outCount) {
        this.outCount = outCount;
    }

    public String getCartonWeight() {
        return cartonWeight;
    }

    public void setCartonWeight(String cartonWeight) {
        this.cartonWeight = cartonWeight;
    }

    public void setIsChildNeedScan(String isChildNeedScan) {
        this.isChildNeedScan = isChildNeedScan;
    }

    public void setFromOrgId(String fromOrgId) {
        this.fromOrgId = fromOrgId;
    }

    public void setFromOrgName(String fromOrgName) {
        this.fromOrgName = fromOrgName;
    }

    public void setToOrgId(String toOrgId) {
        this.toOrgId = toOrgId;
    }

    public void setToOrgName(String toOrgName) {
        this.toOrgName = toOrgName;
    }

    /**
     * Defaults to false, so a freshly built line starts unselected; it is serialized with the
     * other fields, so a selection made on one screen travels with the line.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
