package com.fenridex.retailer.view.activity.complaint.bean;

/**
 * One choice of a complaint picker (goods received, source of goods, voucher or replacement): an
 * id and the text the picker shows.
 */
public class GetPhysicalBean {
    private String id;
    private String des;

    public GetPhysicalBean(String id, String des) {
        this.id = id;
        this.des = des;
    }

    public String getId() {
        return id;
    }

    public String getDes() {
        return des;
    }

    /** The picker shows this text. */
    @Override
    public String toString() {
        return des;
    }
}
