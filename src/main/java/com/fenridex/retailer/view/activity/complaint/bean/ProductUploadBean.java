package com.fenridex.retailer.view.activity.complaint.bean;

import java.util.List;

/**
 * One product as qr/complaint/add receives it: the carton, the quantity complained about and the
 * ids of its uploaded photos.
 */
public class ProductUploadBean {
    private String cartonCode;
    private List<String> imageIds;
    private String packQuantity;
    private String productName;
    private String specMode;
    private String productId;

    public void setCartonCode(String cartonCode) {
        this.cartonCode = cartonCode;
    }

    public void setImageIds(List<String> imageIds) {
        this.imageIds = imageIds;
    }

    public void setPackQuantity(String packQuantity) {
        this.packQuantity = packQuantity;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSpecMode(String specMode) {
        this.specMode = specMode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
