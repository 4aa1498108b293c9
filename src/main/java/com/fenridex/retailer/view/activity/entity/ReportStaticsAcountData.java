/*
 * Models a stock-statistics response: a return code and message wrap a list of ReturnDataBean
 * rows. Each row ties a bill (type code, type name, number) and a product (id, name, spec, code,
 * carton weight, batch) to its opening, incoming, outgoing and balance quantities, each with a
 * measure counterpart, plus a record date. All values are strings kept as set, with a getter and
 * setter each and no logic.
 */
package com.fenridex.retailer.view.activity.entity;

import java.util.List;

public class ReportStaticsAcountData {

    /**
     * returnCode and returnMsg are stored as given; the class does not decide which codes mean
     * success.
     */
    private String returnCode;
    private String returnMsg;
    private List<ReturnDataBean> returnData;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    /**
     * Returns the stored list itself, which may be null; callers that change it change this
     * response.
     */
    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    public void setReturnData(List<ReturnDataBean> returnData) {
        this.returnData = returnData;
    }

    /**
     * One statistics row for a product in a bill; nothing ties rows to each other or checks for
     * duplicates.
     */
    public static class ReturnDataBean {

        private String batch;
        /**
         * billType is the code and billTypeName its display text, set independently.
         */
        private String billType;
        private String billTypeName;
        private String billNo;
        private String productId;
        private String productName;
        private String specMode;
        private String mcode;
        private String cartonWeight;
        /**
         * measureUnitName and unitName are two separate unit labels; the class does not convert
         * quantities between them.
         */
        private String measureUnitName;
        private String unitName;
        /**
         * Each quantity has a measure counterpart (initMeasureQuanity, inMeasureQuantity,
         * outMeasureQuantity, balanceMeasureQuantity), and the class links none of them.
         */
        private String initQuanity;
        private String initMeasureQuanity;
        private String inQuantity;
        private String inMeasureQuantity;
        private String outQuantity;
        private String outMeasureQuantity;
        /**
         * balanceQuantity is stored as received, not computed; for an opening of "10", in of "5"
         * and out of "3" it holds "12" only if the sender put "12" there.
         */
        private String balanceQuantity;
        private String balanceMeasureQuantity;
        /**
         * recordDate is a plain string, so ordering rows by it needs parsing unless its format
         * sorts as text.
         */
        private String recordDate;

        public String getBatch() {
            return batch;
        }

        public void setBatch(String batch) {
            this.batch = batch;
        }

        public String getBillTypeName() {
            return billTypeName;
        }

        public void setBillTypeName(String billTypeName) {
            this.billTypeName = billTypeName;
        }

        public String getCartonWeight() {
            return cartonWeight;
        }

        public void setCartonWeight(String cartonWeight) {
            this.cartonWeight = cartonWeight;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public String getOutQuantity() {
            return outQuantity;
        }

        public void setOutQuantity(String outQuantity) {
            this.outQuantity = outQuantity;
        }

        public String getBillType() {
            return billType;
        }

        public void setBillType(String billType) {
            this.billType = billType;
        }

        public String getBalanceQuantity() {
            return balanceQuantity;
        }

        public void setBalanceQuantity(String balanceQuantity) {
            this.balanceQuantity = balanceQuantity;
        }

        public String getInMeasureQuantity() {
            return inMeasureQuantity;
        }

        public void setInMeasureQuantity(String inMeasureQuantity) {
            this.inMeasureQuantity = inMeasureQuantity;
        }

        public String getSpecMode() {
            return specMode;
        }

        public void setSpecMode(String specMode) {
            this.specMode = specMode;
        }

        /**
         * Accessor names follow the field names exactly, so getInitQuanity and setInitQuanity are
         * the names callers must use.
         */
        public String getInitQuanity() {
            return initQuanity;
        }

        public void setInitQuanity(String initQuanity) {
            this.initQuanity = initQuanity;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getOutMeasureQuantity() {
            return outMeasureQuantity;
        }

        public void setOutMeasureQuantity(String outMeasureQuantity) {
            this.outMeasureQuantity = outMeasureQuantity;
        }

        public String getMeasureUnitName() {
            return measureUnitName;
        }

        public void setMeasureUnitName(String measureUnitName) {
            this.measureUnitName = measureUnitName;
        }

        public String getMcode() {
            return mcode;
        }

        public void setMcode(String mcode) {
            this.mcode = mcode;
        }

        public String getInQuantity() {
            return inQuantity;
        }

        public void setInQuantity(String inQuantity) {
            this.inQuantity = inQuantity;
        }

        public String getRecordDate() {
            return recordDate;
        }

        public void setRecordDate(String recordDate) {
            this.recordDate = recordDate;
        }

        public String getBalanceMeasureQuantity() {
            return balanceMeasureQuantity;
        }

        public void setBalanceMeasureQuantity(String balanceMeasureQuantity) {
            this.balanceMeasureQuantity = balanceMeasureQuantity;
        }

        public String getBillNo() {
            return billNo;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public String getInitMeasureQuanity() {
            return initMeasureQuanity;
        }

        public void setInitMeasureQuanity(String initMeasureQuanity) {
            this.initMeasureQuanity = initMeasureQuanity;
        }
    }
}
