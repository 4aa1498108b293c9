/*
 * Carries one organ as five mutable Strings (id, code, name, mobile and address), each with a
 * getter and a setter and no checks, so null or empty values pass through unchanged. Its organName
 * and organOaddr use the same names as in CustomerXiaJiBean, but the two classes share no type and
 * are not interchangeable.
 */
package com.fenridex.retailer.view.activity.entity;

/**
 * An organ of queryOrganAction.do: id, code, name, mobile and address.
 */
public class OrganActionBean {
    private String organId;
    private String organCode;
    private String organName;
    private String organMobile;
    private String organOaddr;

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getOrganCode() {
        return organCode;
    }

    public void setOrganCode(String organCode) {
        this.organCode = organCode;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getOrganMobile() {
        return organMobile;
    }

    public void setOrganMobile(String organMobile) {
        this.organMobile = organMobile;
    }

    public String getOrganOaddr() {
        return organOaddr;
    }

    public void setOrganOaddr(String organOaddr) {
        this.organOaddr = organOaddr;
    }
}
