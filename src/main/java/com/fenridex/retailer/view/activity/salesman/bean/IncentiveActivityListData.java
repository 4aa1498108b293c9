/*
 * Holds the list reply as Gson fills it: a return code and message on top and one row per
 * participation, each with its customer, activity, time span and audit state as plain strings.
 * Gson matches every field to the JSON key of the same name, so a renamed field silently stays
 * null.
 */
package com.fenridex.retailer.view.activity.salesman.bean;

import java.util.List;

/**
 * Reply of listActivity (Gson): the incentive-activity participations of a status and date range.
 */
public class IncentiveActivityListData {
    /**
     * Read as text, so a numeric code arrives as its digits in a String, and a reply without the
     * key leaves null.
     */
    private String returnCode;
    private String returnMsg;
    private List<ReturnDataBean> returnData;

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    /**
     * One participation row; auditStatusId "1" pending, "2" approved, "3" rejected.
     */
    public static class ReturnDataBean {
        private String participateId;
        private String customerCode;
        private String customerName;
        private String name;
        private String region;
        private String startTime;
        private String endTime;
        private String participateTime;
        /**
         * The code that carries the audit state; auditStatusName holds whatever text the server
         * sent with it.
         */
        private String auditStatusId;
        private String auditStatusName;

        public String getParticipateId() {
            return participateId;
        }

        public String getCustomerCode() {
            return customerCode;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getName() {
            return name;
        }

        public String getRegion() {
            return region;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getParticipateTime() {
            return participateTime;
        }

        public String getAuditStatusId() {
            return auditStatusId;
        }

        public String getAuditStatusName() {
            return auditStatusName;
        }
    }
}
