package com.fenridex.retailer.view.activity.salesman.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of customer/param (Gson).
 */
public class ParamData {
    private ReturnDataBean returnData;

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    /**
     * The crops, customer types and tiers a customer can be given.
     */
    public static class ReturnDataBean {
        private List<DataBean> crops;
        private List<DataBean> customerType;
        private List<TierBean> tier;

        public List<DataBean> getCrops() {
            return crops;
        }

        public List<DataBean> getCustomerType() {
            return customerType;
        }

        public List<TierBean> getTier() {
            return tier;
        }

        /**
         * A crop or a customer type: code and name; select is the picker's tick (not in the reply).
         */
        public static class DataBean implements Serializable {
            private static final long serialVersionUID = 1L;

            private String code;
            private String name;
            private boolean select;

            public DataBean(String code, String name, boolean select) {
                this.code = code;
                this.name = name;
                this.select = select;
            }

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }

        /**
         * A customer tier; select is the filter chip's state (not in the reply).
         */
        public static class TierBean {
            private String name;
            private boolean select;

            public String getName() {
                return name;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
