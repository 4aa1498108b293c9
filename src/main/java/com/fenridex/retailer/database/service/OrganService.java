/*
 * Wraps OrganDao in static calls, building a new DAO on the given context each time and returning
 * its result unchanged. insert takes the raw JSONArray and the type written to every row. Lookups
 * come in an any-type form and a typed form, and getOrganList widens type "1" to include "3",
 * while getOrganListByType does not.
 */
package com.fenridex.retailer.database.service;

import android.content.Context;

import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.database.dao.OrganDao;

import org.json.JSONArray;

import java.util.List;

/**
 * 机构/客户（T_Organ）的本地数据服务，委托给 OrganDao。
 */
public class OrganService {

    private OrganService() {
    }

    /** 删除该用户全部类型的机构。 */
    public static boolean delete(Context context, String userName) {
        return new OrganDao(context).delete(userName);
    }

    /** 批量保存 queryOrganAction.do 返回的机构，全部记为 type。 */
    public static boolean insert(Context context, JSONArray jsonArray, String type, String userName) {
        return new OrganDao(context).insert(jsonArray, type, userName);
    }

    /** 按机构ID查找（不分类型），找不到返回 null。 */
    public static OrganBean getOrganByCode(Context context, String code, String userName) {
        return new OrganDao(context).getOrganByCode(code, userName);
    }

    public static OrganBean getOrganByCode(Context context, String code, String type, String userName) {
        // Typed lookup; unlike the three-argument form, it also matches on type.
        return new OrganDao(context).getOrganByCode(code, type, userName);
    }

    /** type 为 "1" 时同时包含类型 "3"。 */
    public static List<OrganBean> getOrganList(Context context, String type, String userName) {
        return new OrganDao(context).getOrganList(type, userName);
    }

    public static List<OrganBean> getOrganList(Context context, String userName) {
        // Has no type argument, so no type filter is passed to the DAO.
        return new OrganDao(context).getOrganList(userName);
    }

    /** 只取这一种类型。 */
    public static List<OrganBean> getOrganListByType(Context context, String type, String userName) {
        return new OrganDao(context).getOrganListByType(type, userName);
    }
}
