package com.fenridex.retailer.view.activity.bean;

/**
 * An organ that trades with the customer, listed under the customer's details
 * (queryCustomerDetailAction.do, details).
 */
public class CustomerMesBean {
    private String oppOrganId;
    private String oppOrganName;
    private String oppOaddr;

    public void setOppOrganId(String oppOrganId) {
        this.oppOrganId = oppOrganId;
    }

    public String getOppOrganName() {
        return oppOrganName;
    }

    public void setOppOrganName(String oppOrganName) {
        this.oppOrganName = oppOrganName;
    }

    public String getOppOaddr() {
        return oppOaddr;
    }

    public void setOppOaddr(String oppOaddr) {
        this.oppOaddr = oppOaddr;
    }
}
