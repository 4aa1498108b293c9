/*
 * Holds one customer as three mutable Strings. ChooserCustomerMesAdapter shows organName and
 * organOaddr in each row; organId is carried along but not drawn by that adapter.
 */
package com.fenridex.retailer.view.activity.entity;

/**
 * A customer of the user (queryCustomerAction.do): id, name and address.
 */
public class CustomerXiaJiBean {
    private String organId;
    private String organName;
    /**
     * The address text, shown under the name in the picker row.
     */
    private String organOaddr;

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getOrganOaddr() {
        return organOaddr;
    }

    public void setOrganOaddr(String organOaddr) {
        this.organOaddr = organOaddr;
    }
}
