/*
 * Holds one product line as text fields set by hand, with quantity kept as a String so no number
 * parsing happens here and a bad value is stored as is.
 */
package com.fenridex.retailer.view.activity.salesman.bean;

/**
 * One product line of a bill to audit, filled by hand from the reply.
 */
public class SignDetailsBean {
    private String productId;
    private String productName;
    /**
     * A reader doing arithmetic must parse it and handle null or non-numeric text.
     */
    private String quantity;
    private String spec;
    private String unitName;

    public void setProductId(String productId) {
        this.productId = productId;
    }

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

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
