/*
 * Carries one product target row as four mutable Strings with plain getters and setters.
 * GoodsIntegrationAdapter reads all four to draw a row, and shows amount and countUnit joined with
 * no separator.
 */
package com.fenridex.retailer.view.activity.entity;

/**
 * A product target of a customer's year (querySBobusTargetProductAction.do): product, spec,
 * target amount and its unit.
 */
public class ChoorIntegrationGoalBean {
    private String productName;
    private String spec;
    /**
     * amount is text, so setAmount accepts any String; nothing here checks that it is numeric.
     */
    private String amount;
    private String countUnit;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCountUnit() {
        return countUnit;
    }

    public void setCountUnit(String countUnit) {
        this.countUnit = countUnit;
    }
}
