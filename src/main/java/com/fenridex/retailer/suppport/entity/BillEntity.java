/*
 * Carries one bill between screens: its number, date, the sending and receiving organisations,
 * status and type fields as strings, plus its product lines and, for a stock-check bill, a list of
 * product details. Implementing Serializable lets the whole object, lists included, be put into a
 * Bundle or Intent extra; every nested type it holds (ProductEntity, DetailBean) is Serializable
 * as well, since writing the bill writes them too. Plain getters and setters; no field is checked
 * or derived.
 */
package com.fenridex.retailer.suppport.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一张单据及其产品行（可放进 Bundle 传递）。
 */
public class BillEntity implements Serializable {
    /**
     * An explicit version id keeps Java serialization from computing one from the class shape, so
     * adding a field does not by itself stop older serialized bills from being read.
     */
    private static final long serialVersionUID = 1L;

    // 单据号
    private String billNo;
    // 单据日期
    private String date;
    /**
     * Ids and display names travel in pairs, one pair for the sending side and one for the
     * receiving side; nothing here keeps each id and its name in step.
     */
    private String fromOrgId;
    private String fromOrgName;
    private String toOrgId;
    private String toOrgName;
    // 是否需要扫底码（"1" 需要）
    private String isChildNeedScan;
    private String billStatus;
    private String deliveryType;
    // 盘点类型
    private String inventoryType;
    // 数量
    private String quantity;
    /**
     * Stays null until set; no empty list is created here, so readers of getProductEntities must
     * allow for null.
     */
    private List<ProductEntity> productEntities;
    // 盘点单的产品明细
    private List<DetailBean> details;
    // 已完成、可申请重盘
    private boolean reInventory;
    // 可重盘的行：true 显示重盘文字，false 显示图标
    private boolean showButton;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFromOrgId() {
        return fromOrgId;
    }

    public void setFromOrgId(String fromOrgId) {
        this.fromOrgId = fromOrgId;
    }

    public String getFromOrgName() {
        return fromOrgName;
    }

    public void setFromOrgName(String fromOrgName) {
        this.fromOrgName = fromOrgName;
    }

    public String getToOrgId() {
        return toOrgId;
    }

    public void setToOrgId(String toOrgId) {
        this.toOrgId = toOrgId;
    }

    public String getToOrgName() {
        return toOrgName;
    }

    public void setToOrgName(String toOrgName) {
        this.toOrgName = toOrgName;
    }

    public String getIsChildNeedScan() {
        return isChildNeedScan;
    }

    public void setIsChildNeedScan(String isChildNeedScan) {
        this.isChildNeedScan = isChildNeedScan;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getInventoryType() {
        return inventoryType;
    }

    public void setInventoryType(String inventoryType) {
        this.inventoryType = inventoryType;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public List<ProductEntity> getProductEntities() {
        return productEntities;
    }

    public void setProductEntities(List<ProductEntity> productEntities) {
        this.productEntities = productEntities;
    }

    public List<DetailBean> getDetails() {
        return details;
    }

    public void setDetails(List<DetailBean> details) {
        this.details = details;
    }

    /**
     * Both booleans default to false when their setters are never called.
     */
    public boolean isReInventory() {
        return reInventory;
    }

    public void setReInventory(boolean reInventory) {
        this.reInventory = reInventory;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    /**
     * 盘点单明细中的一个产品（由 fastjson 按 setter 填充）。
     */
    public static class DetailBean implements Serializable {
        /**
         * Needed as well: a non-Serializable element in details would make serializing the bill
         * fail with NotSerializableException.
         */
        private static final long serialVersionUID = 1L;

        private String productName;
        private String specMode;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getSpecMode() {
            return specMode;
        }

        public void setSpecMode(String specMode) {
            this.specMode = specMode;
        }
    }
}
