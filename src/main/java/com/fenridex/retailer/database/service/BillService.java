/*
 * Exposes static calls for bill product lines. Each call builds a new BillDao from the given
 * context and returns its result unchanged, and the private constructor keeps the class from being
 * instantiated.
 */
package com.fenridex.retailer.database.service;

import android.content.Context;

import com.fenridex.retailer.database.bean.BillBean;
import com.fenridex.retailer.database.dao.BillDao;

import java.util.List;

/**
 * 单据产品行（T_BillProduct）的本地数据服务，委托给 BillDao。
 */
public class BillService {

    private BillService() {
    }

    /** 批量插入，每行都记在 userName 下。 */
    public static boolean insert(Context context, List<BillBean> list, String userName) {
        return new BillDao(context).insert(list, userName);
    }

    public static boolean deleteByBillNo(Context context, String billNo, String userName) {
        // The boolean is whatever BillDao reports for the delete.
        return new BillDao(context).deleteByBillNo(billNo, userName);
    }

    public static boolean deleteByType(Context context, String operateType, String userName) {
        // Takes no bill number, so the delete is keyed only on business type and user.
        return new BillDao(context).deleteByType(operateType, userName);
    }

    /** billNo 为空时返回 null。 */
    public static List<BillBean> getProductListByBillNo(Context context, String billNo, String userName) {
        return new BillDao(context).getProductListByBillNo(billNo, userName);
    }
}
