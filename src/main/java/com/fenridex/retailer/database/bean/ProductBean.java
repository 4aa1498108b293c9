/*
 * Holds one product as strings plus a select flag for list screens. The flag is not a stored
 * column, and userName and weight have no setters.
 */
package com.fenridex.retailer.database.bean;

/**
 * 产品（T_Product 一行）。
 */
public class ProductBean {
    private String id;
    // 产品编码（mcode）
    private String no;
    private String name;
    private String spec;
    private String userName;
    // 一个托盘的箱数
    private String cartonCountInPallet;
    // 重量：本地表没有这一列，始终为 null
    private String weight;
    // 列表中是否选中（界面用，不入库）
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getUserName() {
        return userName;
    }

    public String getCartonCountInPallet() {
        return cartonCountInPallet;
    }

    public void setCartonCountInPallet(String cartonCountInPallet) {
        this.cartonCountInPallet = cartonCountInPallet;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * select starts false in every new bean, so a list built from fresh beans starts with nothing
     * selected.
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
