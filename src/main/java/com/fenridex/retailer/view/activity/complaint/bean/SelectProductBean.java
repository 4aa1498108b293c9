package com.fenridex.retailer.view.activity.complaint.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One product of a complaint: the carton it came from, how many smallest packages are complained
 * about, and the photos (local paths and uploaded urls). It travels in Bundles.
 */
public class SelectProductBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cartonCode;
    private String productId;
    private String specMode;
    private String productName;
    private String packQuantity;
    /** True once the row has been filled with a product. */
    private boolean assignment;
    private List<String> imagePaths;
    private List<String> imageUrls;
    /** Ticked in a product pick list. */
    private boolean select;

    public String getCartonCode() {
        return cartonCode;
    }

    public void setCartonCode(String cartonCode) {
        this.cartonCode = cartonCode;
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

    public String getPackQuantity() {
        return packQuantity;
    }

    public void setPackQuantity(String packQuantity) {
        this.packQuantity = packQuantity;
    }

    public boolean isAssignment() {
        return assignment;
    }

    public void setAssignment(boolean assignment) {
        this.assignment = assignment;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
