package com.fenridex.retailer.view.activity.entity;

/**
 * The common part of every reply: returnCode and returnMsg.
 */
public class BaseData {
    private String returnCode;
    private String returnMsg;

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }
}
