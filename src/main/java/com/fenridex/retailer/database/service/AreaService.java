/*
 * Exposes static calls for area rows. Each call builds a new AreaDao from the given context and
 * returns its result unchanged, and the private constructor keeps the class from being
 * instantiated.
 */
package com.fenridex.retailer.database.service;

import android.content.Context;

import com.fenridex.retailer.database.bean.AreaBean;
import com.fenridex.retailer.database.dao.AreaDao;

import java.util.List;

/**
 * 省市区（T_country_area）的本地数据服务，委托给 AreaDao。
 */
public class AreaService {

    private AreaService() {
    }

    /** 删除该用户的全部地区，没有删到行时返回 false。 */
    public static boolean delete(Context context, String userName) {
        return new AreaDao(context).delete(userName);
    }

    /** 批量插入（一个事务），失败返回 false。 */
    public static boolean insert(Context context, List<AreaBean> list, String userName) {
        return new AreaDao(context).insert(list, userName);
    }

    /**
     * Returns database AreaBean rows, not the nested CountryData.AreaBean used for the picker.
     */
    public static List<AreaBean> getAreaBeanList(Context context, String userName) {
        return new AreaDao(context).getAreaBeanList(userName);
    }
}
