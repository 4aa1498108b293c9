/*
 * Groups a list of BillEntity items under one sending organisation, which is identified by id and
 * display name.
 */
package com.fenridex.retailer.suppport.entity;

import java.util.List;

public class SendOutOrganEntity {
    private String sendOutOrganId;
    private String sendOutOrganName;
    /**
     * The setter stores the list reference it is given and the getter returns it, so every holder
     * of this entity sees changes made through it; the field stays null until it is set.
     */
    private List<BillEntity> billEntities;

    public String getSendOutOrganId() {
        return sendOutOrganId;
    }

    public void setSendOutOrganId(String sendOutOrganId) {
        this.sendOutOrganId = sendOutOrganId;
    }

    public String getSendOutOrganName() {
        return sendOutOrganName;
    }

    public void setSendOutOrganName(String sendOutOrganName) {
        this.sendOutOrganName = sendOutOrganName;
    }

    public List<BillEntity> getBillEntities() {
        return billEntities;
    }

    public void setBillEntities(List<BillEntity> billEntities) {
        this.billEntities = billEntities;
    }
}
