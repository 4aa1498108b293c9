/*
 * Parses the record list reply into one row per visit, with organ, contact, time span, visit count
 * and log text, each a String filled from the JSON key of the same name.
 */
package com.fenridex.retailer.view.activity.salesman.bean;

import java.util.List;

/**
 * Reply of visitlog/list (Gson): the salesman's service records.
 */
public class ServiceRecordsData {
    /**
     * Null when the reply has no returnData.
     */
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    /**
     * One service (visit) record.
     */
    public static class ReturnDataBean {
        private String id;
        private String statusName;
        private String orgName;
        private String contact;
        /**
         * fromTime and toTime stay as the server's text; nothing here parses or orders them.
         */
        private String fromTime;
        private String toTime;
        /**
         * Text too, so a JSON number arrives as its digits.
         */
        private String visitCount;
        private String visitLog;

        public String getId() {
            return id;
        }

        public String getStatusName() {
            return statusName;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getContact() {
            return contact;
        }

        public String getFromTime() {
            return fromTime;
        }

        public String getToTime() {
            return toTime;
        }

        public String getVisitCount() {
            return visitCount;
        }

        public String getVisitLog() {
            return visitLog;
        }
    }
}
