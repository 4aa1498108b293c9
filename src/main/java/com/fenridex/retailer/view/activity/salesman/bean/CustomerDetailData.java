package com.fenridex.retailer.view.activity.salesman.bean;

import java.util.List;

/**
 * Reply of queryBztCustomerDetail (Gson).
 */
public class CustomerDetailData {
    private ReturnDataBean returnData;

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    /**
     * Goods sources, purchase targets per brand and the customer's large region.
     */
    public static class ReturnDataBean {
        private List<SourcesBean> sources;
        private List<TargetsBean> targets;
        private String region;

        public List<SourcesBean> getSources() {
            return sources;
        }

        public List<TargetsBean> getTargets() {
            return targets;
        }

        public String getRegion() {
            return region;
        }

        /**
         * A supplier the customer buys from.
         */
        public static class SourcesBean {
            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * The yearly purchase target for one brand.
         */
        public static class TargetsBean {
            private String brandName;
            private String target;

            public String getBrandName() {
                return brandName;
            }

            public String getTarget() {
                return target;
            }
        }
    }
}
