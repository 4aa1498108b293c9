package com.fenridex.retailer.view.activity.complaint.bean;

import java.util.List;

/**
 * Rows of qr/complaint/list: one complaint each, with its products, total quantity and status text.
 */
public class ComplaintListData {

    public static class ReturnDataBean {
        private String id;
        private List<ProductsBean> products;
        private String totalQuantity;
        /** 未处理, 处理中, 已处理 or 处理完成. */
        private String status;
        private String sourceOfGoodsName;
        private String complaintDate;

        public String getId() {
            return id;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        public String getTotalQuantity() {
            return totalQuantity;
        }

        public String getStatus() {
            return status;
        }

        public String getSourceOfGoodsName() {
            return sourceOfGoodsName;
        }

        public String getComplaintDate() {
            return complaintDate;
        }
    }

    /** A product of a listed complaint. */
    public static class ProductsBean {
        private String productName;
        private String specMode;

        public String getProductName() {
            return productName;
        }

        public String getSpecMode() {
            return specMode;
        }
    }
}
