/*
 * Defines the SQLite table and column names for the app's local database, and builds the
 * statements that create or upgrade its tables. Each getter fills its own static list on the first
 * call and returns that same list on every later call, so the SQL is built once per process. Every
 * column is declared TEXT. The create list and the table-name list put the tables in the same
 * order. The upgrade list holds a single statement, the same country-area CREATE TABLE that the
 * create list ends with.
 */
package com.fenridex.retailer.suppport.config;

import java.util.LinkedList;
import java.util.List;

public class DbConfig {
    public static final String DATABASE_NAME = "SCP_RETAILER.db";
    public static final int DATABASE_VERSION = 15;
    /**
     * Column names repeat across tables (C_UserName in T_Code, T_Organ and T_Product; C_ID and
     * C_Name in T_Organ and T_Product). That is allowed because each constant is only used inside
     * its own table's statement.
     */
    public static final String T_CODE = "T_Code";
    public static final String T_CODE_BILLNO = "C_BillNo";
    public static final String T_CODE_IDCODE = "C_Code";
    public static final String T_CODE_COUNT = "C_Count";
    public static final String T_CODE_UNIT = "C_Unit";
    public static final String T_CODE_USERNAME = "C_UserName";
    public static final String T_CODE_DATETIME = "C_DateTime";
    public static final String T_CODE_OPERATETYPE = "C_OperateType";
    public static final String T_CODE_OPERATESUBTYPE = "C_OperateSubType";
    public static final String T_CODE_OUTORGANID = "C_OutOrganID";
    public static final String T_CODE_INORGANID = "C_InOrganID";
    public static final String T_CODE_PRODUCTID = "C_ProductId";
    public static final String T_CODE_PRODUCTNO = "C_ProductNo";
    public static final String T_CODE_QUANTITY = "C_quantity";
    public static final String T_CODE_NAME = "C_CodeName";
    public static final String T_CODE_SPEC = "C_CodeSpec";
    public static final String T_CODE_WEIGHT = "C_CodeWeight";

    public static final String T_ORGAN = "T_Organ";
    public static final String T_ORGAN_ID = "C_ID";
    public static final String T_ORGAN_NAME = "C_Name";
    public static final String T_ORGAN_TYPE = "C_Type";
    public static final String T_ORGAN_USER = "C_UserName";
    public static final String T_ORGAN_PERSON_NAME = "C_PersonName";
    public static final String T_ORGAN_MOBILE = "C_Mobile";
    public static final String T_ORGAN_ADDRESS = "C_Address";
    public static final String T_ORGAN_TYPE_NAME = "C_typeName";

    public static final String T_BILLPRODUCT = "T_BillProduct";
    public static final String T_BILLPRODUCT_BILLNO = "c_billproduct_billno";
    public static final String T_BILLPRODUCT_OPERATETYPE = "c_billproduct_operatetype";
    public static final String T_BILLPRODUCT_PRODUCTID = "c_billproduct_productid";
    public static final String T_BILLPRODUCT_QUALITY = "c_billproduct_quality";
    public static final String T_BILLPRODUCT_USERNAME = "c_billproduct_username";

    public static final String T_PRODUCT = "T_Product";
    public static final String T_PRODUCT_ID = "C_ID";
    public static final String T_PRODUCT_NO = "C_NO";
    public static final String T_PRODUCT_NAME = "C_Name";
    public static final String T_PRODUCT_SPEC = "C_Spec";
    public static final String T_PRODUCT_USER = "C_UserName";
    public static final String T_PRODUCT_CARTON_COUNT_IN_PALLET = "C_CartonCountInPallet";

    public static final String T_COUNTRY_AREA = "T_country_area";
    public static final String T_COUNTRY_CODE = "C_country_code";
    public static final String T_COUNTRY_NAME = "C_country_name";
    public static final String T_COUNTRY_USERNAME = "C_country_userName";
    public static final String T_PROVINCE_CODE = "C_province_code";
    public static final String T_PROVINCE_NAME = "C_province_name";
    public static final String T_CITY_CODE = "C_city_code";
    public static final String T_CITY_NAME = "C_city_name";


    /**
     * These three lists act as process-wide caches shared by all callers. The getters return the
     * lists themselves, so anything a caller adds or removes changes what every later call
     * returns.
     */
    private static List<String> mCreateTableSQLList = new LinkedList<>();
    private static List<String> mTableNameList = new LinkedList<>();
    private static List<String> mUpgradeList = new LinkedList<>();

    private DbConfig() {
    }

    public static List<String> getCreateTableSQLList() {
        // A non-empty list means the statements were already built. Returning early keeps a second
        // call from appending a duplicate set of statements.
        if (mCreateTableSQLList.size() > 0) {
            return mCreateTableSQLList;
        }

        // The table name fills the first %s and the 16 column %s slots follow (3 + 10 + 3). The
        // order of the arguments sets the column order, which is not the order the constants are
        // declared in: Unit comes before Count, and ProductNo before ProductId. When adding a
        // column, add both a "%s TEXT" slot and an argument. With too few arguments String.format
        // throws, and any extra arguments are silently ignored.
        String mSqlTMCode = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT,%s TEXT,%s TEXT," +
                        "%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT," +
                        "%s TEXT,%s TEXT,%s TEXT)",
                DbConfig.T_CODE,
                DbConfig.T_CODE_BILLNO,
                DbConfig.T_CODE_IDCODE,
                DbConfig.T_CODE_UNIT,
                DbConfig.T_CODE_USERNAME,
                DbConfig.T_CODE_DATETIME,
                DbConfig.T_CODE_COUNT,
                DbConfig.T_CODE_OPERATETYPE,
                DbConfig.T_CODE_OPERATESUBTYPE,
                DbConfig.T_CODE_OUTORGANID,
                DbConfig.T_CODE_INORGANID,
                DbConfig.T_CODE_PRODUCTNO,
                DbConfig.T_CODE_PRODUCTID,
                DbConfig.T_CODE_QUANTITY,
                DbConfig.T_CODE_NAME,
                DbConfig.T_CODE_SPEC,
                DbConfig.T_CODE_WEIGHT
        );

        mCreateTableSQLList.add(mSqlTMCode);

        // T_Organ has 8 TEXT columns (3 + 5 slots), matching the 8 column arguments after the
        // table name.
        mSqlTMCode = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT,%s TEXT,%s TEXT," +
                        "%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT)",
                DbConfig.T_ORGAN,
                DbConfig.T_ORGAN_ID,
                DbConfig.T_ORGAN_NAME,
                DbConfig.T_ORGAN_TYPE,
                DbConfig.T_ORGAN_USER,
                DbConfig.T_ORGAN_PERSON_NAME,
                DbConfig.T_ORGAN_MOBILE,
                DbConfig.T_ORGAN_ADDRESS,
                DbConfig.T_ORGAN_TYPE_NAME
        );
        mCreateTableSQLList.add(mSqlTMCode);

        // T_Product has 6 TEXT columns (3 + 3 slots), so C_CartonCountInPallet is stored as text
        // like every other column.
        mSqlTMCode = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT,%s TEXT,%s TEXT," +
                        "%s TEXT,%s TEXT,%s TEXT)",
                DbConfig.T_PRODUCT,
                DbConfig.T_PRODUCT_ID,
                DbConfig.T_PRODUCT_NO,
                DbConfig.T_PRODUCT_NAME,
                DbConfig.T_PRODUCT_SPEC,
                DbConfig.T_PRODUCT_USER,
                DbConfig.T_PRODUCT_CARTON_COUNT_IN_PALLET
        );
        mCreateTableSQLList.add(mSqlTMCode);

        // T_BillProduct has 5 TEXT columns (3 + 2 slots).
        mSqlTMCode = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT,%s TEXT,%s TEXT," +
                        "%s TEXT,%s TEXT)",
                DbConfig.T_BILLPRODUCT,
                DbConfig.T_BILLPRODUCT_BILLNO,
                DbConfig.T_BILLPRODUCT_OPERATETYPE,
                DbConfig.T_BILLPRODUCT_PRODUCTID,
                DbConfig.T_BILLPRODUCT_QUALITY,
                DbConfig.T_BILLPRODUCT_USERNAME
        );
        mCreateTableSQLList.add(mSqlTMCode);

        // The country-area table stores province, then city, then country columns in that order.
        // This statement is repeated in getOnUpgradeList, and the two copies have to stay
        // identical.
        mSqlTMCode = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT)",
                DbConfig.T_COUNTRY_AREA,
                DbConfig.T_PROVINCE_CODE,
                DbConfig.T_PROVINCE_NAME,
                DbConfig.T_CITY_CODE,
                DbConfig.T_CITY_NAME,
                DbConfig.T_COUNTRY_CODE,
                DbConfig.T_COUNTRY_NAME,
                DbConfig.T_COUNTRY_USERNAME);
        mCreateTableSQLList.add(mSqlTMCode);

        // The list now holds five statements in this order: Code, Organ, Product, BillProduct,
        // country area.
        return mCreateTableSQLList;
    }

    /**
     * Lazily caches the five table names, in the same order as the statements from
     * getCreateTableSQLList.
     */
    public static List<String> getTableNameList() {
        if (mTableNameList.size() > 0) {
            return mTableNameList;
        }

        mTableNameList.add(T_CODE);
        mTableNameList.add(T_ORGAN);
        mTableNameList.add(T_PRODUCT);
        mTableNameList.add(T_BILLPRODUCT);
        mTableNameList.add(T_COUNTRY_AREA);

        return mTableNameList;
    }

    /**
     * Lazily caches the upgrade statements, which currently create only the country-area table.
     * Because of IF NOT EXISTS, running this on a database that already has the table changes
     * nothing, while a database without it gains the table.
     */
    public static List<String> getOnUpgradeList() {
        if (mUpgradeList.size() > 0) {
            return mUpgradeList;
        }
        String mSqlTMCode = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT)",
                DbConfig.T_COUNTRY_AREA,
                DbConfig.T_PROVINCE_CODE,
                DbConfig.T_PROVINCE_NAME,
                DbConfig.T_CITY_CODE,
                DbConfig.T_CITY_NAME,
                DbConfig.T_COUNTRY_CODE,
                DbConfig.T_COUNTRY_NAME,
                DbConfig.T_COUNTRY_USERNAME);
        mUpgradeList.add(mSqlTMCode);
        return mUpgradeList;
    }
}
