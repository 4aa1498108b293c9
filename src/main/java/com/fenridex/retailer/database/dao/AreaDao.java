/*
 * Stores and reads province, city and country codes and names in the T_country_area table, with
 * every row tagged by a user name. Each method gets the database from the helper set up in the
 * constructor, does one batch insert, delete or query filtered on that user name, and closes the
 * database before returning.
 */
package com.fenridex.retailer.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenridex.retailer.database.bean.AreaBean;
import com.fenridex.retailer.suppport.config.DbConfig;
import com.lorritra.library.storage.SQLiteDBHelper;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class AreaDao {
	private SQLiteDBHelper mSqLiteDBHelper = null;

	/**
	 * Gets the helper for SCP_RETAILER.db at version 15 and gives it the table names, create
	 * statements and upgrade list from DbConfig. The other DAOs here use the same file name and
	 * version.
	 */
	public AreaDao(Context context) {
		this.mSqLiteDBHelper = SQLiteDBHelper.getInstance(context,
				"SCP_RETAILER.db", 15);
		mSqLiteDBHelper.setTableList(DbConfig.getTableNameList());
		mSqLiteDBHelper.setSQLList(DbConfig.getCreateTableSQLList());
		mSqLiteDBHelper.setmUpgradeList(DbConfig.getOnUpgradeList());
	}

	/**
	 * 在T_country_area表中批量插入数据
	 * @param list AreaBean对象的集合
	 * @param userName 用户名
	 * @return true成功，false失败
	 */
	public boolean insert(List<AreaBean> list, String userName) {
		// A null or empty list counts as success, and the database is never opened.
		if(list == null || list.size() == 0) {
			return true;
		}

		boolean result = true;
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try{
			// All rows go in one transaction. If the second of three beans throws,
			// setTransactionSuccessful is skipped, endTransaction rolls back the first row too,
			// and the method returns false.
			db.beginTransaction();
			String sql = String.format("INSERT INTO %s(%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?)",
					"T_country_area",
					"C_province_code", "C_province_name",
					"C_city_code", "C_city_name",
					"C_country_code", "C_country_name",
					"C_country_userName");
			for(AreaBean b: list) {
				// The userName argument, not any bean field, fills C_country_userName on every
				// row.
				db.execSQL(sql,
						new Object[]{b.getProvinceCode(), b.getProvinceName(),
								b.getCityCode(), b.getCityName(),
								b.getCountryCode(), b.getCountryName(),
								userName});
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

	/**
	 * 在T_country_area表中删除数据
	 * @param userName 用户名
	 * @return true成功，false失败
	 */
	public boolean delete(String userName){
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try{
			// Zero matching rows returns false even though nothing failed, and exceptions are not
			// caught here.
			int r = db.delete("T_country_area",
					String.format("%s = ?", "C_country_userName"),
					new String[]{userName});
			return r > 0;
		}finally{
			db.close();
		}
	}

	public ArrayList<AreaBean> getAreaBeanList(String userName) {
		ArrayList<AreaBean> areaBeanList = new ArrayList<AreaBean>();
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();

		Cursor cursor = null;
		try{
			cursor = db.query(
					"T_country_area",
					new String[]{"C_province_code", "C_province_name",
									"C_city_code", "C_city_name",
									"C_country_code", "C_country_name"},
					String.format("%s = ?", "C_country_userName"),
					new String[]{userName},
					null, null, null);
			// The getString indices follow the projection order above. When nothing matches, the
			// method returns an empty list, not null.
			while(cursor.moveToNext()){
				AreaBean a = new AreaBean();
				a.setProvinceCode(cursor.getString(0));
				a.setProvinceName(cursor.getString(1));
				a.setCityCode(cursor.getString(2));
				a.setCityName(cursor.getString(3));
				a.setCountryCode(cursor.getString(4));
				a.setCountryName(cursor.getString(5));
				areaBeanList.add(a);
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.close();
		}
		return areaBeanList;
	}
}
