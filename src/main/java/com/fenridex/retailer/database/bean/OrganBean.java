/*
 * Holds one organ or customer as strings. personName, address and info hold data other than their
 * names suggest, as their notes show. type, userName and info have no setter, so outside code
 * cannot set them through the bean; info is filled only by the three-argument constructor.
 */
package com.fenridex.retailer.database.bean;

/**
 * 机构/客户（T_Organ 一行；选择客户界面返回的结果也用它）。
 */
public class OrganBean {
    private String id;
    private String name;
    // 1/2/3，见 queryOrganAction.do 的 type
    private String type;
    private String userName;
    // 存的是 organCode
    private String personName;
    private String mobile;
    // 存的是 areaInfo
    private String address;
    private String typeName;
    // 选择客户界面返回的附加信息（电话等）
    private String info;

    public OrganBean() {
    }

    /**
     * Fills only id, name and info, the shape used for a picked customer; type, userName and the
     * other fields stay null.
     */
    public OrganBean(String id, String name, String info) {
        this.id = id;
        this.name = name;
        this.info = info;
    }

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

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getInfo() {
        return info;
    }
}
