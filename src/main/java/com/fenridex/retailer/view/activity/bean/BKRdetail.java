package com.fenridex.retailer.view.activity.bean;

/**
 * One product line of a monthly summary row: the product name and its quantity.
 */
public class BKRdetail {
    private String productName;
    private String quantity;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
