package com.fenridex.retailer.view.activity.complaint.bean;

/**
 * Reply of qr/complaint/carton/info: the carton's product and how many smallest packages it holds.
 */
public class CartonInfoData {
    private ReturnDataBean returnData;

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private String cartonCode;
        private String productId;
        private String specMode;
        private String productName;
        /** Smallest packages in the carton, a number as text. */
        private String packQuantity;

        public String getCartonCode() {
            return cartonCode;
        }

        public void setCartonCode(String cartonCode) {
            this.cartonCode = cartonCode;
        }

        public String getProductId() {
            return productId;
        }

        public String getSpecMode() {
            return specMode;
        }

        public String getProductName() {
            return productName;
        }

        public String getPackQuantity() {
            return packQuantity;
        }
    }
}
