/*
 * Keeps bill product lines in T_BillProduct, each holding a bill number, operate type, product id,
 * quality value and user name. Rows are added one at a time from a bean or in bulk inside one
 * transaction. They are removed by user, by operate type or by bill number, and read back per
 * bill. Every method opens the database from the helper and closes it in a finally block, so no
 * connection is shared between calls.
 */
package com.fenridex.retailer.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenridex.retailer.database.bean.BillBean;
import com.fenridex.retailer.suppport.config.DbConfig;
import com.lorritra.library.storage.SQLiteDBHelper;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.LogHelper;
import com.lorritra.library.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class BillDao {

	private SQLiteDBHelper mSqLiteDBHelper = null;

	/**
	 * Same setup as the other DAOs: the SCP_RETAILER.db file at version 15, with tables and
	 * upgrades from DbConfig.
	 */
	public BillDao(Context context) {
		mSqLiteDBHelper = SQLiteDBHelper.getInstance(context,
				"SCP_RETAILER.db", 15);
		mSqLiteDBHelper.setTableList(DbConfig.getTableNameList());
		mSqLiteDBHelper.setSQLList(DbConfig.getCreateTableSQLList());
		mSqLiteDBHelper.setmUpgradeList(DbConfig.getOnUpgradeList());
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on error, so r > 0 is the success test.
	 * The user name comes from the bean itself.
	 */
	public boolean insert(BillBean b) {
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("c_billproduct_billno", b.getBillNo());
			values.put("c_billproduct_operatetype", b.getOperateType());
			values.put("c_billproduct_productid", b.getProductId());
			values.put("c_billproduct_quality", b.getQuality());
			values.put("c_billproduct_username", b.getUserName());
			long r = db.insert("T_BillProduct", null, values);
			return r > 0;
		}finally{
			db.close();
		}
	}

	/**
	 * Unlike the single insert, the userName argument replaces each bean's own user name on every
	 * row. A null or empty list returns true without opening the database.
	 */
	public boolean insert(List<BillBean> list, String userName) {
		if(list == null || list.size() == 0) {
			return true;
		}

		boolean result = true;
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try{
			// The whole list shares one transaction. If any row fails, the error is logged,
			// endTransaction discards all earlier rows, and the method returns false.
			db.beginTransaction();
			// This column order differs from the single insert, and the Object array below must
			// match it position by position.
			String sql = String.format("INSERT INTO %s(%s,%s,%s,%s,%s) VALUES(?,?,?,?,?)",
					"T_BillProduct",
					"c_billproduct_billno", "c_billproduct_username",
					"c_billproduct_quality", "c_billproduct_productid",
					"c_billproduct_operatetype");
			for(int i=0;i<list.size();i++) {
				db.execSQL(sql,
						new Object[]{list.get(i).getBillNo(), userName,
								list.get(i).getQuality(), list.get(i).getProductId(),
								list.get(i).getOperateType()});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogHelper.exportLog(CommonHelper.getCName(new Exception()),
					CommonHelper.getMName(new Exception()), e.getMessage(),
					true);
			result = false;
		} finally{
			db.endTransaction();
			db.close();
		}
		return result;
	}

	public boolean delete(String userName){
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try{
			int r = db.delete("T_BillProduct",
					String.format("%s = ?", "c_billproduct_username"),
					new String[]{userName});
			return r > 0;
		}finally{
			db.close();
		}
	}

	/**
	 * Both conditions must hold, so only this user's rows with that operate type are removed.
	 * Returns false when none matched.
	 */
	public boolean deleteByType(String operateType, String userName){
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try{
			int r = db.delete("T_BillProduct",
					String.format("%s = ? AND %s = ?", "c_billproduct_operatetype", "c_billproduct_username"),
					new String[]{operateType, userName});
			return r > 0;
		}finally{
			db.close();
		}
	}

	/**
	 * Works like deleteByType, but is keyed on the bill number within the user's rows.
	 */
	public boolean deleteByBillNo(String billNo, String userName){
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try{
			int r = db.delete("T_BillProduct",
					String.format("%s = ? AND %s = ?", "c_billproduct_billno", "c_billproduct_username"),
					new String[]{billNo, userName});
			return r > 0;
		}finally{
			db.close();
		}
	}

	/**
	 * Returns null when billNo is null or empty.
	 */
	public List<BillBean> getProductListByBillNo(String billNo, String userName) {
		// Callers must tell this null apart from the empty list returned when the bill has no
		// stored rows.
		if (StringHelper.isNullOrEmpty(billNo)) {
			return null;
		}
		List<BillBean> list = new ArrayList<BillBean>();

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("T_BillProduct", new String[] {
					"c_billproduct_billno", "c_billproduct_operatetype", "c_billproduct_productid",
					"c_billproduct_quality", "c_billproduct_username" }, String.format(
							"%s = ? AND %s = ?", "c_billproduct_billno",
							"c_billproduct_username"), new String[] {
							billNo, userName }, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					BillBean b = new BillBean();
					// Indices 0 to 4 follow the order of the projection array.
					b.setBillNo(cursor.getString(0));
					b.setOperateType(cursor.getString(1));
					b.setProductId(cursor.getString(2));
					b.setQuality(cursor.getString(3));
					b.setUserName(cursor.getString(4));

					list.add(b);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}
}
