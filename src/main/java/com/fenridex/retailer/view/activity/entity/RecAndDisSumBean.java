/*
 * Holds one flat summary row as six mutable Strings with getters and setters and no logic.
 * yearMonth and quantity stay text, so a caller that groups rows by month or adds quantities has
 * to parse them itself.
 */
package com.fenridex.retailer.view.activity.entity;

/**
 * One row of the flat monthly summary: category (e.g. 收货, 发货, 退回), organ, product, spec,
 * month and quantity.
 */
public class RecAndDisSumBean {
    /**
     * Free text used as given; the class comment lists sample values, but nothing here restricts
     * the field to them.
     */
    private String category;
    private String organName;
    private String productName;
    private String spec;
    private String yearMonth;
    private String quantity;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
