package com.fenridex.retailer.suppport.entity;

/**
 * One points deduction type from the login reply (LoginActivity.deductTypes): its id and name.
 */
public class DeductType {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
