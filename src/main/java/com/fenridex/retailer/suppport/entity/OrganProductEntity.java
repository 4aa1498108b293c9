/*
 * Holds one row of a grouped send/receive result: organisation, status, product name and spec,
 * date and count, every field a String filled through its setter. Nothing is parsed or checked
 * here, so count is text and a caller that sums rows must convert it.
 */
package com.fenridex.retailer.suppport.entity;

/**
 * One row of the grouped send/receive query: an organ, a product and its count.
 */
public class OrganProductEntity {
    private String organName;
    private String status;
    private String productName;
    private String date;
    private String productSpec;
    /**
     * Null until set; turning it into a number needs a null check first.
     */
    private String count;

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProductSpec() {
        return productSpec;
    }

    public void setProductSpec(String productSpec) {
        this.productSpec = productSpec;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
