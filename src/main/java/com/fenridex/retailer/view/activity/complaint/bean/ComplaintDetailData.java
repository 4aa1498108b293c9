/*
 * Describes one complaint as read back from the server. ReturnDataBean holds the discovery date,
 * whether the goods arrived, and the source of goods with the seller's contact, shop, phone and
 * address. It also holds the SCP name and phone, three image lists, the replacement, a
 * description, an account number, and the complained products as SelectProductBean items. Every
 * field has a getter only, so the object is read-only after parsing.
 */
package com.fenridex.retailer.view.activity.complaint.bean;

import java.util.List;

/**
 * Reply of qr/complaint/detail: the complaint as filed, with its images as full urls.
 */
public class ComplaintDetailData {

    public static class ReturnDataBean {
        /** The handler's remark. */
        private String remark;
        private String discoverDate;
        /** "1" when the goods were received. */
        private String isGoodsReceived;
        /** "1" retailer, "2" e-commerce, "3" reseller, "4" farmer. */
        private String sourceOfGoods;
        /**
         * Text shown for the sourceOfGoods code. The code itself is a string, so match "1" to "4"
         * as strings.
         */
        private String sourceOfGoodsName;
        private String sellerContact;
        private String sellerShopName;
        private String sellerPhoneNumber;
        private String sellerAddress;
        private String scpName;
        private String scpPhoneNumber;
        /**
         * Three separate image groups: seller information, transaction vouchers and the whole
         * goods. Each list may be null when the reply leaves it out.
         */
        private List<String> sellerInfoImgUrls;
        private List<String> txVoucherImgUrls;
        private List<String> wholeGoodsImgUrls;
        private String replacement;
        private String description;
        private String accountNumber;
        /**
         * Products reuse SelectProductBean, so each one carries its carton code, product id, spec,
         * package count and photo lists.
         */
        private List<SelectProductBean> products;

        public String getRemark() {
            return remark;
        }

        public String getDiscoverDate() {
            return discoverDate;
        }

        public String getIsGoodsReceived() {
            return isGoodsReceived;
        }

        public String getSourceOfGoods() {
            return sourceOfGoods;
        }

        public String getSourceOfGoodsName() {
            return sourceOfGoodsName;
        }

        public String getSellerContact() {
            return sellerContact;
        }

        public String getSellerShopName() {
            return sellerShopName;
        }

        public String getSellerPhoneNumber() {
            return sellerPhoneNumber;
        }

        public String getSellerAddress() {
            return sellerAddress;
        }

        public String getScpName() {
            return scpName;
        }

        public String getScpPhoneNumber() {
            return scpPhoneNumber;
        }

        public List<String> getSellerInfoImgUrls() {
            return sellerInfoImgUrls;
        }

        public List<String> getTxVoucherImgUrls() {
            return txVoucherImgUrls;
        }

        public List<String> getWholeGoodsImgUrls() {
            return wholeGoodsImgUrls;
        }

        public String getReplacement() {
            return replacement;
        }

        public String getDescription() {
            return description;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public List<SelectProductBean> getProducts() {
            return products;
        }
    }
}
