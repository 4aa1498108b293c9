package com.fenridex.retailer.view.activity.bean;

/**
 * One spec of a product in the summary drill-down: name, spec and quantity.
 */
public class ProductDetailsBean {
    private String productName;
    private String spec;
    private String quantity;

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

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
