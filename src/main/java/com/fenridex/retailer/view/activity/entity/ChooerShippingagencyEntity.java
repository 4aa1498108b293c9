package com.fenridex.retailer.view.activity.entity;

/**
 * A product of the product-name picker (queryProductNameAction.do): its id and name.
 */
public class ChooerShippingagencyEntity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
