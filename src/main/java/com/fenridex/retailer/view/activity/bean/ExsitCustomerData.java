/*
 * Wraps the list of matching customers. Each ReturnDataBean gives the organ, the contact name and
 * mobile, and the region names. The server fields have getters only, while select also has a
 * setter, so select is the one value that can change after parsing.
 */
package com.fenridex.retailer.view.activity.bean;

import java.util.List;

/**
 * Reply of queryExistCustomerAction.do (Gson): the customers already in the system under a name.
 */
public class ExsitCustomerData {
    /**
     * Stays null if the reply lacks returnData, so check it before iterating.
     */
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private String organId;
        private String organName;
        private String name;
        private String mobile;
        private String provinceName;
        private String cityName;
        private String areasName;
        /**
         * Local flag of the row picked in ExsitCustomerDialog; not in the reply.
         */
        private boolean select;

        public String getOrganId() {
            return organId;
        }

        public String getOrganName() {
            return organName;
        }

        public String getName() {
            return name;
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

        public String getAreasName() {
            return areasName;
        }

        /**
         * Every parsed row starts false, because the field is absent from the reply and a Java
         * boolean defaults to false.
         */
        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
