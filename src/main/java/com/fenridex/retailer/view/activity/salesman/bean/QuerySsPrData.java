package com.fenridex.retailer.view.activity.salesman.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of querySsPr (Gson): the principals a BZT customer can be given.
 */
public class QuerySsPrData {
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    /**
     * A person who can be made responsible for the customer.
     */
    public static class ReturnDataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
