/*
 * Holds one stock-check bill as parsed: the planned date and a list of DetailsBean lines. Each
 * line ties a product and batch to two quantities, the book stock and the counted amount, both
 * held as text. The outer fields are read-only, while every line field has a setter, so lines can
 * be changed after parsing.
 */
package com.fenridex.retailer.view.activity.bean;

import java.util.List;

/**
 * One stock-check bill of queryStockCheckDetailAction.do (Gson): its plan date and the product
 * lines to count.
 */
public class InventoryDetailData {
    private String planDate;
    /**
     * Null if the reply has no details, so check it before iterating.
     */
    private List<DetailsBean> details;

    public String getPlanDate() {
        return planDate;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    /**
     * A product line: book stock (stockQuantity) and counted quantity (checkQuantity) of one
     * product and batch.
     */
    public static class DetailsBean {
        private String productId;
        private String productName;
        private String mcode;
        /**
         * Both quantities are strings, so parse them before comparing. Parsed, "12" against "10"
         * gives a difference of 2. As strings, "9" would sort after "12".
         */
        private String stockQuantity;
        private String checkQuantity;
        private String batch;
        private String specMode;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getMcode() {
            return mcode;
        }

        public void setMcode(String mcode) {
            this.mcode = mcode;
        }

        public String getStockQuantity() {
            return stockQuantity;
        }

        public void setStockQuantity(String stockQuantity) {
            this.stockQuantity = stockQuantity;
        }

        public String getCheckQuantity() {
            return checkQuantity;
        }

        public void setCheckQuantity(String checkQuantity) {
            this.checkQuantity = checkQuantity;
        }

        public String getBatch() {
            return batch;
        }

        public void setBatch(String batch) {
            this.batch = batch;
        }

        public String getSpecMode() {
            return specMode;
        }

        public void setSpecMode(String specMode) {
            this.specMode = specMode;
        }
    }
}
