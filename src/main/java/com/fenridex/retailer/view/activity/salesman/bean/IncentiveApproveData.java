package com.fenridex.retailer.view.activity.salesman.bean;

/**
 * Reply of auditActivity (Gson): returnCode "0" when the audit was saved.
 */
public class IncentiveApproveData {
    private String returnCode;

    public String getReturnCode() {
        return returnCode;
    }
}
