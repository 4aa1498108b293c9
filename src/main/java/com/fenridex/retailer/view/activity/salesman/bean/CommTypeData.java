package com.fenridex.retailer.view.activity.salesman.bean;

import java.util.List;

/**
 * Reply of dict (Gson): the service-record types.
 */
public class CommTypeData {
    private ReturnDataBean returnData;

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    /**
     * The dictionary entries of the type asked for.
     */
    public static class ReturnDataBean {
        private List<CommTypeBean> commType;

        public List<CommTypeBean> getCommType() {
            return commType;
        }

        /**
         * A service-record type; the picker shows its name.
         */
        public static class CommTypeBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }
}
