/*
 * Holds one scanned-code row with every column as a String, including numeric ones such as count
 * and quantity, so callers parse them themselves. Apart from getters and setters, toMap copies all
 * sixteen fields into a new HashMap keyed by field name, so the row can be read by key without the
 * bean.
 */
package com.fenridex.retailer.database.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 防伪码信息（T_Code 一行）。
 */
public class CodeBean {
    private String billNo;
    // 条码
    private String idcode;
    // 扫码单位标志
    private String unit;
    /**
     * Kept as text; no parsing or format check happens here.
     */
    private String dateTime;
    private String userName;
    // 本条码代表的数量（小包装 1，托码为托盘箱数）
    private String count;
    private String operateType;
    /**
     * Narrows operateType; most CodeService filters take the pair together, while
     * deleteBatchByBillNo takes only this one.
     */
    private String operateSubType;
    /**
     * outOrganId and inOrganId are matched together with the business type in the CodeService
     * filters that take organ ids.
     */
    private String outOrganId;
    private String inOrganId;
    /**
     * The key that the CodeService per-product summaries, counts and planned-quantity updates
     * match on.
     */
    private String productNo;
    private String productId;
    // 计划数量
    private String quantity;
    private String productName;
    private String productSpec;
    private String productWeight;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getIdcode() {
        return idcode;
    }

    public void setIdcode(String idcode) {
        this.idcode = idcode;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getOperateSubType() {
        return operateSubType;
    }

    public void setOperateSubType(String operateSubType) {
        this.operateSubType = operateSubType;
    }

    public String getOutOrganId() {
        return outOrganId;
    }

    public void setOutOrganId(String outOrganId) {
        this.outOrganId = outOrganId;
    }

    public String getInOrganId() {
        return inOrganId;
    }

    public void setInOrganId(String inOrganId) {
        this.inOrganId = inOrganId;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductSpec() {
        return productSpec;
    }

    public void setProductSpec(String productSpec) {
        this.productSpec = productSpec;
    }

    public String getProductWeight() {
        return productWeight;
    }

    public void setProductWeight(String productWeight) {
        this.productWeight = productWeight;
    }

    /**
     * 转成可修改的 Map，键为字段名（idcode、productNo、dateTime、outOrganId、inOrganId、billNo ...），
     * 空字段的值为 null。
     */
    public Map<String, Object> toMap() {
        // A new HashMap on each call, so later changes to the map do not touch the bean and
        // changes to the bean do not reach the map; the String values themselves are shared.
        Map<String, Object> map = new HashMap<String, Object>();
        // Every key is always present: a bean with only idcode set still gives 16 entries, 15 of
        // them null, and containsKey is true for each.
        map.put("billNo", billNo);
        map.put("idcode", idcode);
        map.put("unit", unit);
        map.put("dateTime", dateTime);
        map.put("userName", userName);
        map.put("count", count);
        map.put("operateType", operateType);
        map.put("operateSubType", operateSubType);
        map.put("outOrganId", outOrganId);
        map.put("inOrganId", inOrganId);
        map.put("productNo", productNo);
        map.put("productId", productId);
        map.put("quantity", quantity);
        map.put("productName", productName);
        map.put("productSpec", productSpec);
        map.put("productWeight", productWeight);
        return map;
    }
}
