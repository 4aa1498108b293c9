package com.fenridex.retailer.view.activity.salesman.bean;

import java.util.List;

/**
 * Reply of queryParentOrganAction.do (Gson): the organs above a new customer.
 */
public class QueryParentOrganData {
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    /**
     * One parent organ; the reply's key is all lower case.
     */
    public static class ReturnDataBean {
        private String organname;

        public String getOrganname() {
            return organname;
        }
    }
}
