/*
 * Carries one customer as read-only values: the organ and its type, the contact name and mobile,
 * the region as province, city and areas each with a matching Name field, and the street address.
 * There are getters only, so the parser fills the fields. Because the class is Serializable, the
 * whole object can go into an Intent extra.
 */
package com.fenridex.retailer.view.activity.bean;

import java.io.Serializable;

/**
 * A customer row of queryCustomerDetailAction.do (Gson), passed on as the "organ" extra.
 * usable and isRelated are "1" when on; statusId "2" has a remark.
 */
public class CustomerBean implements Serializable {
    /**
     * A fixed version id keeps a serialized object readable by this class as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String organId;
    private String organName;
    private String typeId;
    private String typeName;
    private String name;
    private String mobile;
    private String province;
    private String provinceName;
    private String city;
    private String cityName;
    private String areas;
    private String areasName;
    private String address;
    /**
     * usable and isRelated are kept as text, so callers compare them with "1" rather than testing
     * a boolean.
     */
    private String usable;
    private String isRelated;
    /**
     * statusId is also text, so the "2" case must be matched as a string.
     */
    private String statusId;
    private String statusName;
    private String remark;

    public String getOrganId() {
        return organId;
    }

    public String getOrganName() {
        return organName;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreas() {
        return areas;
    }

    public String getAreasName() {
        return areasName;
    }

    public String getAddress() {
        return address;
    }

    public String getUsable() {
        return usable;
    }

    public String getIsRelated() {
        return isRelated;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getRemark() {
        return remark;
    }
}
