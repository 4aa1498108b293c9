package com.fenridex.retailer.view.activity.bean;

import java.util.List;

/**
 * Reply of queryLocalTycCustomerAction.do and queryRemoteTycCustomerAction.do (Gson): the
 * registered companies whose name matches the keyword.
 */
public class QueryLocalCustomerData {
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private String companyName;
        private String creditCode;

        public String getCompanyName() {
            return companyName;
        }

        public String getCreditCode() {
            return creditCode;
        }
    }
}
