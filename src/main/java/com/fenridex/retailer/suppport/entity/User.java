/*
 * Holds the signed-in user's profile and session fields, set one by one through setters, plus
 * headPath, a value kept on the phone. toSaveJSONObject and fromSaveJSONObject form a pair that
 * writes and reads back only headPath, so a saved object restores the local avatar path without
 * touching the server-given fields. isBKD derives the BKD role from type alone.
 */
package com.fenridex.retailer.suppport.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, filled by MyApp from the login reply; headPath is kept on the phone only.
 */
public class User {
    private String loginName;
    /**
     * Held in memory and only written through setPassword; this class has no getter for it.
     */
    private String password;
    private String id;
    private String name;
    private String mobile;
    private String address;
    private String province;
    private String city;
    private String area;
    private String organId;
    private String organName;
    private String type;
    private String userArea;
    private String headUrl;
    private String headPath;
    private String hasStockCheck;
    private String needAnswer;
    private String sales;
    private String saleType;
    private String accessToken;
    /**
     * Defaults to false until setNeedUpdatePassword is called.
     */
    private boolean needUpdatePassword;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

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

    public void setType(String type) {
        this.type = type;
    }

    public String getUserArea() {
        return userArea;
    }

    public void setUserArea(String userArea) {
        this.userArea = userArea;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public String getHasStockCheck() {
        return hasStockCheck;
    }

    public void setHasStockCheck(String hasStockCheck) {
        this.hasStockCheck = hasStockCheck;
    }

    public String getNeedAnswer() {
        return needAnswer;
    }

    public void setNeedAnswer(String needAnswer) {
        this.needAnswer = needAnswer;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getSaleType() {
        return saleType;
    }

    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isNeedUpdatePassword() {
        return needUpdatePassword;
    }

    public void setNeedUpdatePassword(boolean needUpdatePassword) {
        this.needUpdatePassword = needUpdatePassword;
    }

    /**
     * A BKD user (user type "3" at registration) works with the BKD menu.
     */
    public boolean isBKD() {
        // Calling equals on the literal makes a null type simply give false; for example type "3"
        // gives true, while "1" or null gives false.
        return "3".equals(type);
    }

    /**
     * The fields that only the phone keeps, saved per login name.
     */
    public JSONObject toSaveJSONObject() {
        // Only headPath is written. With org.json, putting a null value removes the key, so a user
        // without a head path saves as an empty object {}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("headPath", headPath);
        } catch (JSONException e) {
            // Returns null rather than a half-filled object, so callers of toSaveJSONObject must
            // handle a null result.
            return null;
        }
        return obj;
    }

    public void fromSaveJSONObject(JSONObject obj) {
        // A null object leaves headPath as it was. A missing key falls back to null, so the {}
        // saved for a null path reads back as null, and a saved path reads back unchanged.
        if (obj != null)
            headPath = obj.optString("headPath", null);
    }
}
