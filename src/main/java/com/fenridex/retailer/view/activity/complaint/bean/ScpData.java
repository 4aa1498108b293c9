/*
 * Wraps the list of SCP organisations. Each ReturnDataBean gives an organ's id, name and phone
 * number, all read-only text filled by the parser.
 */
package com.fenridex.retailer.view.activity.complaint.bean;

import java.util.List;

/**
 * Reply of queryResponsibleCustomerAction: the SCP organisations the salesman looks after.
 */
public class ScpData {
    /**
     * Null when the reply has no returnData, so check it before use.
     */
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private String organName;
        private String phoneNumber;
        private String organId;

        public String getOrganName() {
            return organName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getOrganId() {
            return organId;
        }
    }
}
