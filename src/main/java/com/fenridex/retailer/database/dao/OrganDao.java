/*
 * Stores organ records in T_Organ, scoped by user name and a type code, and reads them back as
 * OrganBean objects. Rows arrive either one bean at a time or as a JSON array written in a single
 * transaction. They can be removed by type, by id, or for a whole user. Lookups by id return one
 * bean or null, and list queries return a list that may be empty. Each method opens the database
 * and closes it in finally, so no connection is shared between calls.
 */
package com.fenridex.retailer.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.config.DbConfig;
import com.lorritra.library.storage.SQLiteDBHelper;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganDao {

	private SQLiteDBHelper mSqLiteDBHelper;

	/**
	 * Uses the same database file, version and DbConfig table setup as the other DAOs in this
	 * package.
	 */
	public OrganDao(Context c) {
		mSqLiteDBHelper = SQLiteDBHelper.getInstance(c, "SCP_RETAILER.db",
				15);
		mSqLiteDBHelper.setTableList(DbConfig.getTableNameList());
		mSqLiteDBHelper.setSQLList(DbConfig.getCreateTableSQLList());
		mSqLiteDBHelper.setmUpgradeList(DbConfig.getOnUpgradeList());
	}

	/**
	 * Writes all eight columns from the bean. Returns true when insert gives a row id above zero
	 * and false when it reports -1.
	 */
	public boolean insert(OrganBean organBean) {
		SQLiteDatabase s = mSqLiteDBHelper.getWritableDatabase();
		try {
			ContentValues c = new ContentValues();
			c.put("C_ID", organBean.getId());
			c.put("C_Name", organBean.getName());
			c.put("C_Type", organBean.getType());
			c.put("C_UserName", organBean.getUserName());
			c.put("C_PersonName", organBean.getPersonName());
			c.put("C_Mobile", organBean.getMobile());
			c.put("C_Address", organBean.getAddress());
			c.put("C_typeName", organBean.getTypeName());
			boolean bool = s.insert("T_Organ", null, c) > 0;
			return bool;
		} finally {
			s.close();
		}
	}

	/**
	 * Every row gets the type and userName passed in, not values from the JSON. A null or empty
	 * array returns true without touching the database.
	 */
	public boolean insert(JSONArray jsonArray, String type, String userName) {
		if(jsonArray == null ||jsonArray.length() == 0) {
			return true;
		}

		boolean result = true;
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try{
			// All elements share one transaction. An exception on any element is logged, every row
			// already written is rolled back, and the method returns false.
			db.beginTransaction();
			String sql = String.format("INSERT INTO %s(%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?)",
					"T_Organ",
					"C_ID", "C_Name", "C_Type",
					"C_UserName", "C_PersonName",
					"C_Mobile", "C_Address", "C_typeName");
			for(int i=0; i<jsonArray.length();i++) {
				JSONObject j = JSONHelper.getJSONObject(jsonArray, i);

				// organCode is stored in the person-name column, areaInfo in the address column
				String organAreaInfo = JSONHelper.getString(j, "areaInfo");
				// Values must line up with the eight column names in sql: organId goes to C_ID,
				// organName to C_Name, organMobile to C_Mobile and typeName to C_typeName.
				db.execSQL(sql,
						new Object[]{JSONHelper.getString(j, "organId"),
								JSONHelper.getString(j, "organName"),
								type, userName,
								JSONHelper.getString(j, "organCode"),
								JSONHelper.getString(j, "organMobile"),
								organAreaInfo,
								JSONHelper.getString(j, "typeName")});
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
	 * Returns true only when at least one row matched both type and user. Exceptions are not
	 * caught and reach the caller.
	 */
	public boolean delete(String type, String userName) {
		SQLiteDatabase s = mSqLiteDBHelper.getWritableDatabase();
		try {
			int r = s.delete("T_Organ", String.format(
					"%s = ? AND %s = ?", "C_Type", "C_UserName"),
					new String[] { type, userName });
			return r > 0;
		} finally {
			s.close();
		}
	}

	public boolean deleteById(String id, String userName) {
		SQLiteDatabase s = mSqLiteDBHelper.getWritableDatabase();
		try {
			int r = s.delete("T_Organ", String.format(
					"%s = ? AND %s = ?", "C_ID", "C_UserName"),
					new String[] { id, userName });
			return r > 0;
		} finally {
			s.close();
		}
	}

	/**
	 * Clears the user's rows of every type at once.
	 */
	public boolean delete(String userName) {
		SQLiteDatabase s = mSqLiteDBHelper.getWritableDatabase();
		try {
			int r = s.delete("T_Organ",
					String.format("%s = ?", "C_UserName"),
					new String[] { userName });
			return r > 0;
		} finally {
			s.close();
		}
	}

	/**
	 * The code argument is compared with C_ID, within one type and user. Only the first matching
	 * row is used, and null means no match. The bean is filled from five columns, so its type and
	 * typeName are not set here.
	 */
	public OrganBean getOrganByCode(String code, String type, String userName) {
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"T_Organ",
					new String[] { "C_ID", "C_Name",
							"C_PersonName", "C_Mobile",
							"C_Address" }, String.format(
							"%s = ? AND %s = ? AND %s = ?", "C_ID",
							"C_Type", "C_UserName"), new String[] {
							code, type, userName }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {
				OrganBean b = new OrganBean();

				b.setId(cursor.getString(0));
				b.setName(cursor.getString(1));
				b.setPersonName(cursor.getString(2));
				b.setMobile(cursor.getString(3));
				b.setAddress(cursor.getString(4));
				return b;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return null;
	}

	/**
	 * Returns an empty list when nothing matches. Unlike the id lookups, it also reads C_typeName
	 * into each bean.
	 */
	public List<OrganBean> getOrganListByType(String type, String userName) {
		List<OrganBean> list = new ArrayList<OrganBean>();
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db
					.query(
							"T_Organ",
							new String[] { "C_ID", "C_Name",
									"C_PersonName", "C_Mobile",
									"C_Address", "C_typeName" },
							String.format("%s = ? AND %s = ?", "C_Type",
									"C_UserName"), new String[] { type,
									userName }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					OrganBean b = new OrganBean();
					b.setId(cursor.getString(0));
					b.setName(cursor.getString(1));
					b.setPersonName(cursor.getString(2));
					b.setMobile(cursor.getString(3));
					b.setAddress(cursor.getString(4));
					b.setTypeName(cursor.getString(5));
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

	/**
	 * Same as the three-argument lookup, but matches the id across all types for the user.
	 */
	public OrganBean getOrganByCode(String code, String userName) {
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("T_Organ", new String[] {
					"C_ID", "C_Name", "C_PersonName",
					"C_Mobile", "C_Address" }, String.format(
					"%s = ? AND %s = ?", "C_ID", "C_UserName"),
					new String[] { code, userName }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				OrganBean b = new OrganBean();
				b.setId(cursor.getString(0));
				b.setName(cursor.getString(1));
				b.setPersonName(cursor.getString(2));
				b.setMobile(cursor.getString(3));
				b.setAddress(cursor.getString(4));
				return b;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return null;
	}

	public List<OrganBean> getOrganList(String type, String userName) {
		List<OrganBean> list = new ArrayList<OrganBean>();
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "C_ID", "C_Name",
					"C_PersonName", "C_Mobile", "C_Address",
					"C_typeName" };

			String selection;
			String[] selectionArgs;

			// type "1" also includes organs of type "3"
			if(type.equals("1")) {
				selection = String.format("(%s = ? OR %s = ?) AND %s = ?",
						"C_Type", "C_Type", "C_UserName");
				selectionArgs = new String[]{type, "3", userName};
			} else {
				selection = String.format("%s = ? AND %s = ?",
						"C_Type", "C_UserName");
				selectionArgs = new String[]{type, userName};
			}

			cursor = db.query("T_Organ", columns,
					selection, selectionArgs, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					OrganBean b = new OrganBean();
					// Indices follow the columns array, so that array and these getString calls
					// must change together.
					b.setId(cursor.getString(0));
					b.setName(cursor.getString(1));
					b.setPersonName(cursor.getString(2));
					b.setMobile(cursor.getString(3));
					b.setAddress(cursor.getString(4));
					b.setTypeName(cursor.getString(5));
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

	/**
	 * Returns all of the user's organs regardless of type. C_typeName is not selected, so typeName
	 * is not set on these beans.
	 */
	public List<OrganBean> getOrganList(String userName) {
		List<OrganBean> list = new ArrayList<OrganBean>();
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("T_Organ", new String[] {
					"C_ID", "C_Name", "C_PersonName",
					"C_Mobile", "C_Address" }, String.format(
					"%s = ?", "C_UserName"), new String[] { userName },
					null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					OrganBean b = new OrganBean();
					b.setId(cursor.getString(0));
					b.setName(cursor.getString(1));
					b.setPersonName(cursor.getString(2));
					b.setMobile(cursor.getString(3));
					b.setAddress(cursor.getString(4));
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
