/*
 * Holds the parameters of a complaint submission as a plain bean with a getter and a setter for
 * each field, and no validation or defaults. Images are referenced by id lists for transaction
 * vouchers, seller information and the whole goods, and products are ProductUploadBean items,
 * alongside seller, supermarket and salesman contact fields. Each setter stores the reference it
 * is given, so a list passed in stays shared with the caller, and later changes to it show through
 * the getter. Every field stays null until its setter is called.
 */
package com.fenridex.retailer.view.activity.complaint;

import com.fenridex.retailer.view.activity.complaint.bean.ProductUploadBean;

import java.util.List;

/**
 * 投诉的参数 */
class ComplaintInfo {
    private List<String> txVoucherImgIds;
    private List<String> sellerInfoImgIds;
    private List<String> wholeGoodsImgIds;
    private List<ProductUploadBean> products;
    /**
     * A flag stored as a string rather than a boolean. Its comment marks "1" as goods received,
     * which matches the "1" check in ComplaintDetailActivity.showData.
     */
    private String isGoodsReceived;  //1：收到实物
    private String replacement;
    private String sellerShopName;
    private String salesmanId;
    private String salesmanName;
    private String scpId;
    private String scpName;
    private String sellerContact;
    private String discoverDate;
    private String sellerPhoneNumber;
    private String accountNumber;
    private String description;
    private String sellerAddress;
    private String sourceOfGoods;

    public String getScpName() {
        return scpName;
    }

    public void setScpName(String scpName) {
        this.scpName = scpName;
    }

    public String getSellerPhoneNumber() {
        return sellerPhoneNumber;
    }

    public void setSellerPhoneNumber(String sellerPhoneNumber) {
        this.sellerPhoneNumber = sellerPhoneNumber;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    public List<String> getSellerInfoImgIds() {
        return sellerInfoImgIds;
    }

    public void setSellerInfoImgIds(List<String> sellerInfoImgIds) {
        this.sellerInfoImgIds = sellerInfoImgIds;
    }

    public String getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    public String getScpPhoneNumber() {
        return scpPhoneNumber;
    }

    public void setScpPhoneNumber(String scpPhoneNumber) {
        this.scpPhoneNumber = scpPhoneNumber;
    }

    /**
     * This field is declared after its accessors, which Java allows. Its position in the class has
     * no effect on behaviour.
     */
    private String scpPhoneNumber;

    public String getSourceOfGoods() {
        return sourceOfGoods;
    }

    public void setSourceOfGoods(String sourceOfGoods) {
        this.sourceOfGoods = sourceOfGoods;
    }

    public String getSalesmanPhoneNumber() {
        return salesmanPhoneNumber;
    }

    public void setSalesmanPhoneNumber(String salesmanPhoneNumber) {
        this.salesmanPhoneNumber = salesmanPhoneNumber;
    }

    /**
     * Like scpPhoneNumber, this field is declared after its accessors and is otherwise an ordinary
     * property.
     */
    private String salesmanPhoneNumber;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSellerAddress() {
        return sellerAddress;
    }

    public void setSellerAddress(String sellerAddress) {
        this.sellerAddress = sellerAddress;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public List<ProductUploadBean> getProducts() {
        return products;
    }

    /**
     * The list is kept by reference, so the ProductUploadBean items put in it are the ones any
     * later reader of getProducts sees.
     */
    public void setProducts(List<ProductUploadBean> products) {
        this.products = products;
    }

    public String getIsGoodsReceived() {
        return isGoodsReceived;
    }

    public void setIsGoodsReceived(String isGoodsReceived) {
        this.isGoodsReceived = isGoodsReceived;
    }

    public String getSellerShopName() {
        return sellerShopName;
    }

    public void setSellerShopName(String sellerShopName) {
        this.sellerShopName = sellerShopName;
    }

    public String getScpId() {
        return scpId;
    }

    public void setScpId(String scpId) {
        this.scpId = scpId;
    }

    public List<String> getTxVoucherImgIds() {
        return txVoucherImgIds;
    }

    public void setTxVoucherImgIds(List<String> txVoucherImgIds) {
        this.txVoucherImgIds = txVoucherImgIds;
    }

    public List<String> getWholeGoodsImgIds() {
        return wholeGoodsImgIds;
    }

    public void setWholeGoodsImgIds(List<String> wholeGoodsImgIds) {
        this.wholeGoodsImgIds = wholeGoodsImgIds;
    }

    public String getReplacement() {
        return replacement;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }

    public String getDiscoverDate() {
        return discoverDate;
    }

    public void setDiscoverDate(String discoverDate) {
        this.discoverDate = discoverDate;
    }

    public String getSellerContact() {
        return sellerContact;
    }

    public void setSellerContact(String sellerContact) {
        this.sellerContact = sellerContact;
    }
}
