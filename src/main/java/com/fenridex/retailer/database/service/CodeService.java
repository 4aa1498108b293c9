/*
 * Gives screens one static entry point for scanned-code rows. Each method builds a new CodeDao on
 * the passed context, forwards its arguments in the same order and returns the DAO result
 * unchanged, so the service keeps nothing between calls. The methods fall into insert and bill
 * assignment, existence checks, per-product summaries, code lists, deletes, and count and
 * planned-quantity updates. Most filters take the chain operateType, operateSubType, outOrganId,
 * inOrganId, userName; getIdcodeCountByBillNo, the second updateIdcodeQuatity and the billNo
 * deletes drop the organ filters and key on the bill number instead.
 */
package com.fenridex.retailer.database.service;

import android.content.Context;

import com.fenridex.retailer.database.bean.CodeBean;
import com.fenridex.retailer.database.dao.CodeDao;
import com.fenridex.retailer.suppport.entity.ProductEntity;

import java.util.List;

/**
 * 防伪码（T_Code）的本地数据服务，委托给 CodeDao。
 * 未结单的条码 billNo 为 ""。
 */
public class CodeService {

    private CodeService() {
    }

    public static boolean insert(Context context, CodeBean code) {
        // Later filters find the row only through the fields it is written with, so its type,
        // subtype, organ ids and userName must be set as the screens will query them.
        return new CodeDao(context).insert(code);
    }

    /** 给同一业务、机构下尚未结单的条码写上 code 的单号。 */
    public static boolean update(Context context, CodeBean code) {
        // One CodeBean carries both the fields that select the rows and the bill number written to
        // them.
        return new CodeDao(context).update(code);
    }

    /** 该用户是否还有本地条码。 */
    public static boolean isExists(Context context, String userName) {
        return new CodeDao(context).isExists(userName);
    }

    /** 该条码是否已在同一业务类型、小类和机构下扫过。 */
    public static boolean isExists(Context context, String code, String operateType, String operateSubType,
                                   String outOrganId, String inOrganId, String userName) {
        return new CodeDao(context).isExists(code, operateType, operateSubType, outOrganId, inOrganId, userName);
    }

    /** 未结单条码按产品编码汇总（productNo、productCount）。 */
    public static List<ProductEntity> getProductList(Context context, String operateType, String operateSubType,
                                                     String outOrganId, String inOrganId, String userName) {
        return new CodeDao(context).getProductList(operateType, operateSubType, outOrganId, inOrganId, userName);
    }

    /** 某单号下的条码按产品汇总（idcodeCount 为 C_Count 之和）。 */
    public static List<ProductEntity> getProductList(Context context, String operateType, String operateSubType,
                                                     String outOrganId, String inOrganId, String userName, String billNo) {
        return new CodeDao(context).getProductList(operateType, operateSubType, outOrganId, inOrganId, userName, billNo);
    }

    public static List<CodeBean> getIdcodeList(Context context, String billNo, String userName) {
        // Returns full CodeBean rows for one bill number and user.
        return new CodeDao(context).getIdcodeList(billNo, userName);
    }

    public static List<CodeBean> getIdcodeListByType(Context context, String operateType, String operateSubType,
                                                     String userName) {
        // Has no organ arguments, so rows from every organ with this type and subtype come back.
        return new CodeDao(context).getIdcodeListByType(operateType, operateSubType, userName);
    }

    /** isNullBillNo 为 true 时只取未结单的条码，否则全部；按扫码时间倒序。 */
    public static List<CodeBean> getIdcodeListByOperate(Context context, String operateType, String operateSubType,
                                                        String outOrganId, String inOrganId, String userName,
                                                        boolean isNullBillNo) {
        return new CodeDao(context).getIdcodeListByOperate(operateType, operateSubType, outOrganId, inOrganId,
                userName, isNullBillNo);
    }

    /** 注意与上面相反：true 取已结单的条码，false 取未结单的。 */
    public static List<CodeBean> getIdcodeListByOperateAndBillNo(Context context, String operateType,
                                                                 String operateSubType, String outOrganId,
                                                                 String inOrganId, String userName,
                                                                 boolean isNullBillNo) {
        return new CodeDao(context).getIdcodeListByOperateAndBillNo(operateType, operateSubType, outOrganId,
                inOrganId, userName, isNullBillNo);
    }

    /** 不重复的单号列表（只填 billNo）。 */
    public static List<CodeBean> getBillList(Context context, String operateType, String operateSubType,
                                             String outOrganId, String inOrganId, String userName) {
        return new CodeDao(context).getBillList(operateType, operateSubType, outOrganId, inOrganId, userName);
    }

    /** codeList：逗号分隔的条码，可带单引号（如 'A','B'）。 */
    public static boolean deleteBatch(Context context, String codeList, String operateType, String operateSubType,
                                      String outOrganId, String inOrganId, String userName) {
        return new CodeDao(context).deleteBatch(codeList, operateType, operateSubType, outOrganId, inOrganId,
                userName);
    }

    public static boolean deleteBatchByBillNo(Context context, String billNo, String operateSubType, String userName) {
        // Keys on bill number and subtype without operateType.
        return new CodeDao(context).deleteBatchByBillNo(billNo, operateSubType, userName);
    }

    public static boolean deleteByBillNo(Context context, String billNo, String userName) {
        // Has no type argument, so it covers every row of this bill number for the user.
        return new CodeDao(context).deleteByBillNo(billNo, userName);
    }

    public static boolean deleteByType(Context context, String operateType, String operateSubType, String userName) {
        // Has no organ or bill arguments, so it covers one type and subtype across all of them.
        return new CodeDao(context).deleteByType(operateType, operateSubType, userName);
    }

    public static int getIdcodeCount(Context context, String operateType, String operateSubType, String outOrganId,
                                     String inOrganId, String userName, String productNo) {
        // Counts the rows of one productNo under the full type and organ filter, as the int that
        // CodeDao returns.
        return new CodeDao(context).getIdcodeCount(operateType, operateSubType, outOrganId, inOrganId, userName,
                productNo);
    }

    public static int getIdcodeCountByBillNo(Context context, String billNo, String userName, String productNo) {
        // The same count, keyed on bill number instead of the type and organ filters.
        return new CodeDao(context).getIdcodeCountByBillNo(billNo, userName, productNo);
    }

    /** 更新该产品全部条码的计划数量（C_quantity）。 */
    public static void updateIdcodeQuatity(Context context, String quantity, String operateType,
                                           String operateSubType, String outOrganId, String inOrganId,
                                           String userName, String productNo) {
        // Returns nothing, so callers cannot see from here how many rows changed; quantity is
        // text, matching CodeBean.quantity.
        new CodeDao(context).updateIdcodeQuatity(quantity, operateType, operateSubType, outOrganId, inOrganId,
                userName, productNo);
    }

    public static void updateIdcodeQuatity(Context context, String quantity, String billNo, String userName,
                                           String productNo) {
        // Bill-number form of the update, taking the same billNo, userName and productNo as
        // getIdcodeCountByBillNo.
        new CodeDao(context).updateIdcodeQuatity(quantity, billNo, userName, productNo);
    }
}
