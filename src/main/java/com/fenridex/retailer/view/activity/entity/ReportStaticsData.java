/*
 * The outer class has no members of its own. It only names the nested ReturnDataBean, whose six
 * String fields have getters only and so are filled reflectively.
 */
package com.fenridex.retailer.view.activity.entity;

/**
 * Rows of queryInventoryListAction.do (stock statistics), read with Gson.
 */
public class ReportStaticsData {

    /**
     * The stock of one product.
     */
    public static class ReturnDataBean {
        private String mcode;
        private String productName;
        private String specMode;
        private String cartonWeight;
        /**
         * Kept as text and apart from unitName; nothing here parses or formats it.
         */
        private String quantity;
        private String unitName;

        public String getMcode() {
            return mcode;
        }

        public String getProductName() {
            return productName;
        }

        public String getSpecMode() {
            return specMode;
        }

        public String getCartonWeight() {
            return cartonWeight;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getUnitName() {
            return unitName;
        }
    }
}
