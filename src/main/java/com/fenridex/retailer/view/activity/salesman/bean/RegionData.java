package com.fenridex.retailer.view.activity.salesman.bean;

import java.util.List;

/**
 * Reply of region and area (Gson): the large regions, or the areas of some regions.
 */
public class RegionData {
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    /**
     * A region or area; select is the picker's or chip's state (not in the reply).
     */
    public static class ReturnDataBean {
        private String id;
        private String name;
        private boolean select;

        public String getId() {
            return id;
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
}
