/*
 * Stores and reads products in the T_Product table of a local SQLite database, tagging each row
 * with a user name so that lookups and deletes cover one user. The constructor gives the helper
 * the table names, creation statements and upgrade list from DbConfig. Each method then opens a
 * writable database, does one operation and closes it in a finally block, so no connection is kept
 * between calls. Products are added one bean at a time, or as a JSON array inside a single
 * transaction.
 */
package com.fenridex.retailer.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.suppport.config.DbConfig;
import com.lorritra.library.storage.SQLiteDBHelper;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.LogHelper;
import com.lorritra.library.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDao {
	private SQLiteDBHelper mSqLiteDBHelper = null;
	
	public ProductDao(Context context) {
		// The database file name and schema version 15 go to the helper, and the lists set below
		// tell it what to create and upgrade.
		mSqLiteDBHelper = SQLiteDBHelper.getInstance(context
				, "SCP_RETAILER.db", 15);
		
		mSqLiteDBHelper.setTableList(DbConfig.getTableNameList());
    	mSqLiteDBHelper.setSQLList(DbConfig.getCreateTableSQLList());
    	mSqLiteDBHelper.setmUpgradeList(DbConfig.getOnUpgradeList());
	}

	public boolean insert(ProductBean product){
		SQLiteDatabase sqliteDb = mSqLiteDBHelper.getWritableDatabase();
		try{
			ContentValues cv = new ContentValues();
			cv.put("C_ID", product.getId());
			cv.put("C_NO", product.getNo());
			cv.put("C_Name", product.getName());
			cv.put("C_Spec", product.getSpec());
			cv.put("C_CartonCountInPallet", product.getCartonCountInPallet());
			cv.put("C_UserName", product.getUserName());
			// SQLiteDatabase.insert returns the new row ID, or -1 on failure, so a positive ID
			// means the row was written.
			return sqliteDb.insert("T_Product", null, cv) > 0;
		}finally{
			sqliteDb.close();
		}
	}
	
	public boolean insert(JSONArray jsonArray, String userName){
	    // A null or empty array counts as success, and no database is opened.
	    if (jsonArray == null || jsonArray.length() == 0) return true;
	    
        boolean result = true;
        SQLiteDatabase sqliteDb = mSqLiteDBHelper.getWritableDatabase();
        try {
            sqliteDb.beginTransaction();
            String sql = String.format(
                    "INSERT INTO %s(%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?)",
                    "T_Product", "C_ID",
                    "C_NO", "C_Name",
                    "C_Spec", "C_CartonCountInPallet",
                    "C_UserName");
            JSONObject jsonObj;
            // Every field, cartonCountInPallet included, is read by key from each JSON object and
            // bound as a string, and the caller's user name is added to each row.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObj = JSONHelper.getJSONObject(jsonArray, i);
                
                sqliteDb.execSQL(sql, new Object[] {
                        JSONHelper.getString(jsonObj, "productId")
                        , JSONHelper.getString(jsonObj, "mcode")
                        , JSONHelper.getString(jsonObj, "productName")
                        , JSONHelper.getString(jsonObj, "specMode")
                        , JSONHelper.getString(jsonObj, "cartonCountInPallet")
                        , userName });
            }
            // Marking success before endTransaction commits all rows together; if any execSQL
            // throws, this step is skipped and the whole batch is rolled back.
            sqliteDb.setTransactionSuccessful();
            sqliteDb.endTransaction();
        } catch (Exception e) {
            result = false;
            
            LogHelper.exportLog(CommonHelper.getCName(new Exception())
                    , CommonHelper.getMName(new Exception())
                    , e.getMessage(), true);
        } finally {
            // The transaction is ended here only if the normal path did not end it, which after an
            // exception means a rollback without calling endTransaction twice.
            if (sqliteDb.inTransaction()) sqliteDb.endTransaction();
            sqliteDb.close();
        }
        
        return result;
	}
	
	public boolean delete(String userName){
		SQLiteDatabase sqliteDb = mSqLiteDBHelper.getWritableDatabase();
		try{
			// Returns false when the user had no rows, even though nothing failed.
			return sqliteDb.delete("T_Product"
					, String.format("%s = ?", "C_UserName")
					, new String[]{ userName }) > 0;
		}finally{
			sqliteDb.close();
		}
	}

	public ProductBean getProductByNo(String productNo, String userName) {
		// A null or empty product number returns null without running a query.
		if (StringHelper.isNullOrEmpty(productNo)) return null;
		
		SQLiteDatabase sqliteDb = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try{
			cursor = sqliteDb.query("T_Product", new String[]{
					"C_ID", "C_NO"
					, "C_Name", "C_Spec"
					, "C_CartonCountInPallet" }
				, String.format("%s = ? AND %s = ?", "C_NO"
						, "C_UserName")
				, new String[]{ productNo, userName }, null, null, null);
			ProductBean productBean = null;
			
			// Only the first matching row is read, and null is returned when nothing matches.
			if (cursor != null && cursor.moveToNext()){
				productBean = new ProductBean();
				productBean.setId(cursor.getString(0));
				productBean.setNo(cursor.getString(1));
				productBean.setName(cursor.getString(2));
				productBean.setSpec(cursor.getString(3));
				productBean.setCartonCountInPallet(cursor.getString(4));
			}
			return productBean;
		}finally{
			if (cursor != null) cursor.close();
			sqliteDb.close();
		}
	}
	
	public List<ProductBean> getProductList(String userName){
		List<ProductBean> productList = new ArrayList<ProductBean>();
		SQLiteDatabase sqliteDb = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try{
			// The column order differs from getProductByNo: index 0 is C_NO and index 3 is C_ID,
			// and the setters below follow that order.
			cursor = sqliteDb.query("T_Product", new String[]{
					"C_NO", "C_Name"
					, "C_Spec", "C_ID"
					, "C_CartonCountInPallet" }
				, String.format("%s = ?", "C_UserName")
				, new String[]{ userName }, null, null, null);
			if (cursor != null){
				while(cursor.moveToNext()){
					ProductBean productBean = new ProductBean();
					productBean.setNo(cursor.getString(0));
					productBean.setName(cursor.getString(1));
					productBean.setSpec(cursor.getString(2));
					productBean.setId(cursor.getString(3));
					productBean.setCartonCountInPallet(cursor.getString(4));
					productList.add(productBean);
				}
			}
			// Returns an empty list, not null, when the user has no products.
			return productList;
		}finally{
			if (cursor != null) cursor.close();
			sqliteDb.close();
		}
	}
	
	public List<ProductBean> getDisticktProductList(String userName){
		List<ProductBean> productList = new ArrayList<ProductBean>();
		SQLiteDatabase sqliteDb = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try{
			// Grouping by C_Name and C_Spec gives one row per distinct name and spec pair, so
			// three products that share both values give one bean, and each bean holds only those
			// two fields.
			cursor = sqliteDb.query("T_Product", new String[]{ "C_Name"
					, "C_Spec" }
				, String.format("%s = ?", "C_UserName")
				, new String[]{ userName }, "C_Name,C_Spec"
				, null, null);
			if (cursor != null){
				while(cursor.moveToNext()){
					ProductBean productBean = new ProductBean();
					productBean.setName(cursor.getString(0));
					productBean.setSpec(cursor.getString(1));
					productList.add(productBean);
				}
			}
			return productList;
		}finally{
			if (cursor != null) cursor.close();
			sqliteDb.close();
		}
	}
	
}
