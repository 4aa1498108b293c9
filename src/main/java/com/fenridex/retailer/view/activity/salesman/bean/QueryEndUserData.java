/*
 * Parses the reply shared by three customer queries into one wide row class, so each row carries
 * only the keys its source sent and every other field stays null. Every value is a String, flags,
 * years and targets included, since Gson turns JSON numbers and booleans into their text for
 * String fields. After parsing, only the cooperation year and duration can be changed; everything
 * else is reachable through getters alone.
 */
package com.fenridex.retailer.view.activity.salesman.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the salesman's customer lists (queryEndUserAction.do, queryBztCustomer, queryRetailerAction.do; Gson).
 */
public class QueryEndUserData {
    /**
     * Null when the reply lacks returnData, so iterate only after a null check; an empty array
     * yields an empty list.
     */
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    /**
     * One customer row. The three sources fill different keys: the SCP new customers the organ keys
     * (organId, organName, statusId ...), the BZT customers the customer keys (customerId, customerName,
     * auditStatus ...), the SCP query the short keys (code, name, province ...).
     */
    public static class ReturnDataBean implements Serializable {
        /**
         * A fixed id keeps rows written by this class readable after fields are added, since Java
         * otherwise derives the id from the class shape and a mismatch makes deserialization fail.
         */
        private static final long serialVersionUID = 1L;

        private String remark;
        private String statusId;
        private String statusName;
        /**
         * Part of the short-key set; rows from the other two sources carry the customer's name in
         * organName or customerName instead, so the field to read depends on the source.
         */
        private String name;
        private String organTypeName;
        private String organCode;
        private String organName;
        /**
         * provinceName, cityName and areaName or countyName are separate keys from province, city
         * and county below; Gson fills each only from its exact key, so one of the two sets may be
         * null in a row.
         */
        private String provinceName;
        private String cityName;
        private String areaName;
        private String auditStatus;
        private String usableStatus;
        private String contact;
        private String auditStatusName;
        private String customerTypeName;
        private String customerId;
        private String customerName;
        private String countyName;
        private String principalName;
        private String startCoopYear;
        private String coopDuration;
        private String crops;
        /**
         * The four ...Uri fields are strings as received; nothing here turns them into Uri
         * objects, so an empty or malformed value only shows up where it is used.
         */
        private String imageUri;
        private String poaUri;
        private String idCardBackUri;
        private String idCardUri;
        private String customerType;
        private String cropId;
        /**
         * A String, not a boolean: Gson stores a JSON true or false here as text and a missing key
         * as null, so tests have to compare text.
         */
        private String isValidated;
        private String mobile;
        private String address;
        private String creditCode;
        private String regionName;
        private String organType;
        private String organId;
        private String poaStatus;
        /**
         * Text even when numeric; a reader doing arithmetic must parse it and handle null or an
         * empty value.
         */
        private String annualPurchasingTarget;
        private String code;
        private String province;
        private String city;
        private String county;
        private String mobileNo;
        private String region;
        private String status;

        public String getRemark() {
            return remark;
        }

        public String getStatusId() {
            return statusId;
        }

        public String getStatusName() {
            return statusName;
        }

        public String getName() {
            return name;
        }

        public String getOrganTypeName() {
            return organTypeName;
        }

        public String getOrganCode() {
            return organCode;
        }

        public String getOrganName() {
            return organName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getAuditStatus() {
            return auditStatus;
        }

        public String getUsableStatus() {
            return usableStatus;
        }

        public String getContact() {
            return contact;
        }

        public String getAuditStatusName() {
            return auditStatusName;
        }

        public String getCustomerTypeName() {
            return customerTypeName;
        }

        public String getCustomerId() {
            return customerId;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getCountyName() {
            return countyName;
        }

        public String getPrincipalName() {
            return principalName;
        }

        public String getStartCoopYear() {
            return startCoopYear;
        }

        /**
         * Together with setCoopDuration the only way to change a parsed row; the value is stored
         * as given, with no check of format or range.
         */
        public void setStartCoopYear(String startCoopYear) {
            this.startCoopYear = startCoopYear;
        }

        public String getCoopDuration() {
            return coopDuration;
        }

        /**
         * Stored unchecked like the year; nothing here recomputes one from the other, so editing
         * one leaves the other as it was.
         */
        public void setCoopDuration(String coopDuration) {
            this.coopDuration = coopDuration;
        }

        public String getCrops() {
            return crops;
        }

        public String getImageUri() {
            return imageUri;
        }

        public String getPoaUri() {
            return poaUri;
        }

        public String getIdCardBackUri() {
            return idCardBackUri;
        }

        public String getIdCardUri() {
            return idCardUri;
        }

        public String getCustomerType() {
            return customerType;
        }

        public String getCropId() {
            return cropId;
        }

        public String getIsValidated() {
            return isValidated;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getCreditCode() {
            return creditCode;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getOrganType() {
            return organType;
        }

        public String getOrganId() {
            return organId;
        }

        public String getPoaStatus() {
            return poaStatus;
        }

        public String getAnnualPurchasingTarget() {
            return annualPurchasingTarget;
        }

        public String getCode() {
            return code;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCounty() {
            return county;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getRegion() {
            return region;
        }

        public String getStatus() {
            return status;
        }
    }
}
