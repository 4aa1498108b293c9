/*
 * Carries one product line of a bill as strings: the four-argument constructor fills bill number,
 * product id, quantity and business type, and userName stays null until setUserName is called.
 */
package com.fenridex.retailer.database.bean;

/**
 * 单据产品行（T_BillProduct）：单号、产品ID、数量、业务类型、用户名。
 */
public class BillBean {
    private String billNo;
    private String productId;
    // 数量（列名沿用 quality）
    private String quality;
    private String operateType;
    private String userName;

    /**
     * No-argument form for filling a line field by field through the setters.
     */
    public BillBean() {
    }

    /**
     * Leaves userName unset; BillService.insert takes the user as a separate argument.
     */
    public BillBean(String billNo, String productId, String quality, String operateType) {
        this.billNo = billNo;
        this.productId = productId;
        this.quality = quality;
        this.operateType = operateType;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
