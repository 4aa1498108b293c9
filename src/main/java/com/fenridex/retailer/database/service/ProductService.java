/*
 * Wraps ProductDao in static calls that each build a new DAO on the given context and pass its
 * result back. insert takes the raw JSONArray as the server returned it, so turning it into rows
 * is ProductDao's job.
 */
package com.fenridex.retailer.database.service;

import android.content.Context;

import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.database.dao.ProductDao;

import org.json.JSONArray;

import java.util.List;

/**
 * 产品（T_Product）的本地数据服务，委托给 ProductDao。
 */
public class ProductService {

    private ProductService() {
    }

    public static boolean delete(Context context, String userName) {
        // Clears the user's product rows; the boolean is ProductDao's answer.
        return new ProductDao(context).delete(userName);
    }

    /** 批量保存 queryProductAction.do 返回的产品。 */
    public static boolean insert(Context context, JSONArray jsonArray, String userName) {
        return new ProductDao(context).insert(jsonArray, userName);
    }

    /** 按产品编码查找，找不到或编码为空返回 null。 */
    public static ProductBean getProductByNo(Context context, String productNo, String userName) {
        return new ProductDao(context).getProductByNo(productNo, userName);
    }

    public static List<ProductBean> getProductList(Context context, String userName) {
        // Unlike getDisticktProductList, this keeps rows that share a name and spec as separate
        // entries, with all their fields.
        return new ProductDao(context).getProductList(userName);
    }

    /** 按名称+规格去重，只填 name 和 spec。 */
    public static List<ProductBean> getDisticktProductList(Context context, String userName) {
        return new ProductDao(context).getDisticktProductList(userName);
    }
}
