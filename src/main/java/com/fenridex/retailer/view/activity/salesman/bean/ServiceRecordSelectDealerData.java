/*
 * Parses the keyword search reply into one row per customer, with type, contact, mobile, address
 * and the province, city and county names each as a separate string. Rows are Serializable and
 * hold only Strings, so a picked row serializes whole.
 */
package com.fenridex.retailer.view.activity.salesman.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of queryCustomerCondition (Gson): the salesman's customers matching the keyword.
 */
public class ServiceRecordSelectDealerData {
    /**
     * Null when the reply has no returnData; an empty array gives an empty list.
     */
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    /**
     * A customer a visit can be recorded for; orgId is what the record is saved under.
     */
    public static class ReturnDataBean implements Serializable {
        /**
         * Fixed so serialized rows stay readable after fields are added.
         */
        private static final long serialVersionUID = 1L;

        private String customerId;
        private String customerName;
        private String customerTypeName;
        private String contact;
        private String mobile;
        private String provinceName;
        private String cityName;
        private String countyName;
        private String address;
        /**
         * Separate from customerId: Gson fills it only from the key orgId, so a reply without that
         * key leaves it null even when customerId is set.
         */
        private String orgId;

        public String getCustomerId() {
            return customerId;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getCustomerTypeName() {
            return customerTypeName;
        }

        public String getContact() {
            return contact;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getCountyName() {
            return countyName;
        }

        public String getAddress() {
            return address;
        }

        public String getOrgId() {
            return orgId;
        }
    }
}
