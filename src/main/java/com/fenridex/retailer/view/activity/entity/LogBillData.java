/*
 * Models a response listing bill upload logs: a return code and message wrap a list of
 * ReturnDataBean entries, each describing one uploaded bill with its sort, status, success and
 * failure counts and a list of DetailsBean product lines. Only the nested classes expose getters
 * and setters; every value is a string or list kept exactly as set.
 */
package com.fenridex.retailer.view.activity.entity;

import java.util.List;

public class LogBillData {

    private String returnCode;
    private String returnMsg;
    /**
     * One entry per log record; the list stays null when nothing has set it.
     */
    private List<ReturnDataBean> returnData;

    public static class ReturnDataBean {

        private String organName;
        /**
         * billSort holds a code and billSortName its display text; they are set separately and
         * nothing here keeps them consistent.
         */
        private String billSort;
        private String billSortName;
        /**
         * statusId and statusName pair the same way as billSort and billSortName.
         */
        private String statusId;
        private String statusName;
        private String uploadDate;
        private String logId;
        /**
         * Counts arrive as strings; to get a total, parse both, e.g. successNumber "8" and
         * failNumber "2" give 10, while concatenating them gives "82".
         */
        private String successNumber;
        private String failNumber;
        private String billNo;
        /**
         * failFile is held as text only; this class does not read or check what it refers to.
         */
        private String failFile;
        /**
         * Product lines of this bill, null until set.
         */
        private List<DetailsBean> details;

        public String getBillSortName() {
            return billSortName;
        }

        public void setBillSortName(String billSortName) {
            this.billSortName = billSortName;
        }

        public String getOrganName() {
            return organName;
        }

        public void setOrganName(String organName) {
            this.organName = organName;
        }

        public String getBillSort() {
            return billSort;
        }

        public void setBillSort(String billSort) {
            this.billSort = billSort;
        }

        public String getStatusId() {
            return statusId;
        }

        public void setStatusId(String statusId) {
            this.statusId = statusId;
        }

        public String getUploadDate() {
            return uploadDate;
        }

        public void setUploadDate(String uploadDate) {
            this.uploadDate = uploadDate;
        }

        public String getStatusName() {
            return statusName;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }

        public String getSuccessNumber() {
            return successNumber;
        }

        public void setSuccessNumber(String successNumber) {
            this.successNumber = successNumber;
        }

        public String getLogId() {
            return logId;
        }

        public void setLogId(String logId) {
            this.logId = logId;
        }

        public String getFailNumber() {
            return failNumber;
        }

        public void setFailNumber(String failNumber) {
            this.failNumber = failNumber;
        }

        public String getBillNo() {
            return billNo;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public String getFailFile() {
            return failFile;
        }

        public void setFailFile(String failFile) {
            this.failFile = failFile;
        }

        /**
         * Returns the stored list itself, so adding or removing items through it changes this
         * entry.
         */
        public List<DetailsBean> getDetails() {
            return details;
        }

        public void setDetails(List<DetailsBean> details) {
            this.details = details;
        }

        /**
         * One product line of a bill: code, product id and name, spec and carton weight, all
         * strings.
         */
        public static class DetailsBean {

            private String mcode;
            private String productId;
            private String productName;
            private String specMode;
            /**
             * cartonWeight is kept as text, so any arithmetic on it needs parsing first.
             */
            private String cartonWeight;

            public String getCartonWeight() {
                return cartonWeight;
            }

            public void setCartonWeight(String cartonWeight) {
                this.cartonWeight = cartonWeight;
            }

            public String getMcode() {
                return mcode;
            }

            public void setMcode(String mcode) {
                this.mcode = mcode;
            }

            public String getProductId() {
                return productId;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }

            public String getSpecMode() {
                return specMode;
            }

            public void setSpecMode(String specMode) {
                this.specMode = specMode;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }
        }
    }
}
