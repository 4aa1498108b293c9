/*
 * The outer class only scopes the nested ReturnDataBean, the row type for both detail replies.
 * Each row carries eleven String fields with getters only: the product's identity (mcode, name,
 * spec and carton weight), the bill and its type name, three quantities, and the organ and
 * warehouse.
 */
package com.fenridex.retailer.view.activity.entity;

/**
 * Rows of querySalesDetailAction.do and queryConsumeDetailAction.do, read with Gson.
 */
public class SalesReportData {

    /**
     * One product line of a bill.
     */
    public static class ReturnDataBean {
        private String mcode;
        private String productName;
        private String specMode;
        private String cartonWeight;
        private String billNo;
        private String billTypeName;
        /**
         * The three quantity fields sit side by side as text. Nothing here relates quantity,
         * otherQuantity and receiveQuantity, so any total is the caller's own arithmetic.
         */
        private String quantity;
        private String otherQuantity;
        private String organName;
        private String warehouseName;
        private String receiveQuantity;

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

        public String getBillNo() {
            return billNo;
        }

        public String getBillTypeName() {
            return billTypeName;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getOtherQuantity() {
            return otherQuantity;
        }

        public String getOrganName() {
            return organName;
        }

        public String getWarehouseName() {
            return warehouseName;
        }

        public String getReceiveQuantity() {
            return receiveQuantity;
        }
    }
}
