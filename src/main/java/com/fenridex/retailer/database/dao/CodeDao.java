/*
 * Stores and queries scanned anti-counterfeit code rows in the SQLite table T_Code, one row per
 * scanned code, keyed by user, operation type and subtype, out and in organisation IDs, bill
 * number and product. Each public method opens a writable database from the helper, runs one
 * insert, update, delete or query, and closes the database in a finally block, so calls are
 * independent and hold no connection between them. A row whose C_BillNo is the empty string counts
 * as not yet assigned to a bill: several queries filter on C_BillNo == '', and update() fills it
 * in. deleteBatch relies on splitCodeList to turn a comma-separated, optionally quoted code string
 * into separate bound arguments.
 */
package com.fenridex.retailer.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenridex.retailer.database.bean.CodeBean;
import com.fenridex.retailer.suppport.config.DbConfig;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.lorritra.library.storage.SQLiteDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 防伪码信息数据库访问类
 */
public class CodeDao {

	/**
	 * Helper that creates and upgrades the schema and hands out database connections; it is
	 * configured once in the constructor and used by every method.
	 */
	private SQLiteDBHelper					mSqLiteDBHelper	= null;

	/**
	 * 创建一个新的实例 CodeDao.
	 * 
	 * @param context
	 */
	public CodeDao(Context context) {
		// The table list, create statements and upgrade list must be set on the helper before any
		// get*Database call, so that the schema can be built or upgraded when the database is
		// first opened.
		mSqLiteDBHelper = SQLiteDBHelper.getInstance(context, "SCP_RETAILER.db", 15);
		mSqLiteDBHelper.setTableList(DbConfig.getTableNameList());
		mSqLiteDBHelper.setSQLList(DbConfig.getCreateTableSQLList());
		mSqLiteDBHelper.setmUpgradeList(DbConfig.getOnUpgradeList());
	}

	/**
	 * 保存防伪码信息
	 * 
	 * @param info
	 * @return
	 */
	public boolean insert(CodeBean info) {
		// Returns true only when SQLite reports a positive row id; SQLiteDatabase.insert returns
		// -1 on failure instead of throwing.
		boolean flag = false;
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("C_BillNo", info.getBillNo());
			contentValues.put("C_Code", info.getIdcode());
			contentValues.put("C_Unit", info.getUnit());
			contentValues.put("C_DateTime", info.getDateTime());
			contentValues.put("C_UserName", info.getUserName());
			contentValues.put("C_Count", info.getCount());
			contentValues.put("C_OperateType", info.getOperateType());
			contentValues.put("C_OperateSubType", info.getOperateSubType());
			contentValues.put("C_OutOrganID", info.getOutOrganId());
			contentValues.put("C_InOrganID", info.getInOrganId());
			contentValues.put("C_ProductNo", info.getProductNo());
			contentValues.put("C_ProductId", info.getProductId());
			contentValues.put("C_quantity", info.getQuantity());
			contentValues.put("C_CodeName", info.getProductName());
			contentValues.put("C_CodeSpec", info.getProductSpec());
			contentValues.put("C_CodeWeight", info.getProductWeight());

			// Each bean field maps to one column; a field left null is stored as SQL NULL, not as
			// the empty string that the no-bill queries look for.
			long idEntry = db.insert("T_Code", null, contentValues);
			flag = idEntry > 0;
		} finally {
			db.close();
		}

		return flag;
	}

	/**
	 * 更新防伪码信息.
	 * 
	 * @param info
	 * @return
	 */
	public boolean update(CodeBean info) {
		// flag becomes true whenever execSQL does not throw, even if no row matched.
		boolean flag = false;
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			StringBuffer stringBuffer = new StringBuffer();
			// Builds UPDATE T_Code SET C_BillNo = ? WHERE the five identity columns match AND
			// C_BillNo == '', so only rows still without a bill for this user, operation and
			// organisation pair get the bean's bill number.
			stringBuffer.append("UPDATE ").append("T_Code").append(" SET ");
			stringBuffer.append("C_BillNo").append(" = ?");

			stringBuffer.append(" WHERE ");
			stringBuffer.append("C_OperateType").append(" = ?");
			stringBuffer.append(" AND ");
			stringBuffer.append("C_OperateSubType").append(" = ?");
			stringBuffer.append(" AND ");
			stringBuffer.append("C_UserName").append(" = ?");
			stringBuffer.append(" AND ");
			stringBuffer.append("C_InOrganID").append(" = ?");
			stringBuffer.append(" AND ");
			stringBuffer.append("C_OutOrganID").append(" = ?");
			stringBuffer.append(" AND ");
			// The empty-string literal is written into the SQL rather than bound, so the bind
			// array below has exactly six values: the new bill number first, then the five WHERE
			// values in the order they appear.
			stringBuffer.append("C_BillNo").append(" == '").append("'");

			db.execSQL(stringBuffer.toString(),
					new Object[] { info.getBillNo(), info.getOperateType(), info.getOperateSubType(),
							info.getUserName(), info.getInOrganId(), info.getOutOrganId() });
			flag = true;
		} finally {
			db.close();
		}

		return flag;
	}

	/**
	 * 删除指定用户数据.
	 * 
	 * @param userName
	 * @return
	 */
	public boolean delete(String userName) {
		// Deletes every code row of the user; returns true only when at least one row was removed.
		boolean flag = false;
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			String whereClause = String.format("%s = ?", "C_UserName");

			String[] args = new String[] { userName };

			long idEntry = db.delete("T_Code", whereClause, args);
			flag = idEntry > 0;
		} finally {
			db.close();
		}

		return flag;
	}

	/**
	 * 根据防伪码删除条形码.
	 * 
	 * @param code
	 * @param userName
	 * @return
	 */
	public boolean delete(String code, String userName) {
		// Removes one code for one user; returns false when nothing matched, for example when the
		// code was scanned under a different user.
		boolean returnValue = false;

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			String whereClause = String.format("%s = ? AND %s = ?", "C_Code",
					"C_UserName");

			String[] args = new String[] { code, userName };

			long idEntry = db.delete("T_Code", whereClause, args);
			returnValue = idEntry > 0;
		} finally {
			db.close();
		}

		return returnValue;
	}

	/**
	 * 批量删除条码.
	 * 
	 * @param codeList
	 * @param operateType
	 * @param operateSubType
	 * @param outOrganId
	 * @param inOrganId
	 * @param userName
	 * @return
	 */
	public boolean deleteBatch(String codeList, String operateType, String operateSubType, String outOrganId,
			String inOrganId, String userName) {
		// returnValue is never changed, so the method returns true whenever execSQL does not
		// throw, whether or not any rows were deleted.
		boolean returnValue = true;

		// Example: codeList "'A','B''C', D" gives codes A, B'C and D, so placeholders becomes
		// "?,?,?" and bindArgs holds those three codes followed by the five filter values.
		List<String> codes = splitCodeList(codeList);
		StringBuilder placeholders = new StringBuilder();
		List<Object> bindArgs = new ArrayList<Object>();
		for (int i = 0; i < codes.size(); i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			bindArgs.add(codes.get(i));
		}
		// These five values must be added after the codes and in this order, matching the five "=
		// ?" markers that follow IN (...) in the statement.
		bindArgs.add(operateType);
		bindArgs.add(operateSubType);
		bindArgs.add(outOrganId);
		bindArgs.add(inOrganId);
		bindArgs.add(userName);

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			db.execSQL(
					String.format("DELETE FROM %s WHERE %s IN (%s) AND %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ?",
							"T_Code", "C_Code", placeholders.toString(),
							"C_OperateType", "C_OperateSubType",
							"C_OutOrganID", "C_InOrganID",
							"C_UserName"),
					bindArgs.toArray());
		} finally {
			db.close();
		}

		return returnValue;
	}

	/**
	 * 将逗号分隔的条码列表（可带单引号）拆分为单个条码.
	 * 
	 * @param codeList
	 * @return
	 */
	private static List<String> splitCodeList(String codeList) {
		// A null input gives an empty list rather than an exception.
		List<String> values = new ArrayList<String>();
		if (codeList == null) {
			return values;
		}
		StringBuilder current = new StringBuilder();
		// quoted tracks whether the scan is inside single quotes; hasValue records that a value
		// has started, so that '' yields an empty string while a bare extra comma yields nothing.
		boolean quoted = false;
		boolean hasValue = false;
		for (int i = 0; i < codeList.length(); i++) {
			char c = codeList.charAt(i);
			if (quoted) {
				if (c == '\'') {
					// Inside quotes, two single quotes in a row stand for one literal quote: for
					// 'B''C' the pair appends one quote and i++ skips its second half, giving B'C.
					if (i + 1 < codeList.length() && codeList.charAt(i + 1) == '\'') {
						current.append(c);
						i++;
					} else {
						// A lone quote ends the quoted part; later unquoted characters before the
						// next comma are appended to the same value.
						quoted = false;
					}
				} else {
					current.append(c);
				}
			} else if (c == '\'') {
				quoted = true;
				hasValue = true;
			} else if (c == ',') {
				// ",," or a leading comma adds nothing because hasValue is false at that point.
				if (hasValue) {
					values.add(current.toString());
				}
				current.setLength(0);
				hasValue = false;
			} else if (!Character.isWhitespace(c)) {
				current.append(c);
				hasValue = true;
			}
		}
		// Adds the last value, which has no trailing comma; an unterminated quote simply keeps
		// everything up to the end.
		if (hasValue) {
			values.add(current.toString());
		}
		return values;
	}
	
	/**
	 * 根据业务模块代码删除条码.
	 * 
	 * @param operateType
	 * @param operateSubType	小类
	 * @param userName
	 * @return
	 */
	public boolean deleteByType(String operateType,String operateSubType, String userName) {
		// Always returns true unless execSQL throws; it does not report how many rows were
		// removed.
		boolean returnValue = true;

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			db.execSQL(
					String.format("DELETE FROM %s WHERE  %s = ? AND %s = ? AND %s = ?",
							"T_Code",
							"C_OperateType",
							"C_OperateSubType",
							"C_UserName"),
					new Object[] { operateType, operateSubType, userName });
		} finally {
			db.close();
		}

		return returnValue;
	}
	
	
	/**
	 * 根据BillNo、业务小类和当前用户删除条码
	 * 
	 * @param billNo
	 * @param operateSubType	小类
	 * @param userName
	 * @return
	 */
	public boolean deleteBatchByBillNo(String billNo,String operateSubType, String userName) {
		// Matches on bill number, subtype and user but not operation type, so rows of any
		// operation type with this subtype and bill are deleted; returns true unless execSQL
		// throws.
		boolean returnValue = true;

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			db.execSQL(
					String.format("DELETE FROM %s WHERE  %s = ? AND %s = ? AND %s = ?",
							"T_Code",
							"C_BillNo",							
							"C_OperateSubType",
							"C_UserName"),
					new Object[] { billNo, operateSubType, userName });
		} finally {
			db.close();
		}

		return returnValue;
	}
	
	
	
	
	
	
	/**
	 * 根据billNo 删除指定用户数据.
	 * 
	 * @param billNo
	 * @param userName
	 * @return
	 */
	public boolean deleteByBillNo(String billNo, String userName) {
		// Deletes all of the user's rows for one bill; returns true unless execSQL throws.
		boolean returnValue = true;

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			db.execSQL(
					String.format("DELETE FROM %s WHERE  %s = ? AND %s = ?",
							"T_Code",
							"C_BillNo",
							"C_UserName"),
					new Object[] { billNo,  userName });
		} finally {
			db.close();
		}

		return returnValue;
	}

	
	

	
	/**
	 * 获取指定用户的产品列表.
	 * 
	 * @param userName
	 * @return
	 */
	public List<ProductEntity> getProductList(String operateType, String operateSubType, String outOrganId, String inOrganId,
			String userName) {
		// Counts scanned codes per product number among the user's rows for this operation and
		// organisation pair whose bill number is still empty; each ProductEntity gets the product
		// number and the count as a string.
		List<ProductEntity> returnValue = new ArrayList<ProductEntity>();

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// COUNT(c.C_Code) skips rows where C_Code is NULL, so such rows do not add to a
			// product's count.
			cursor = db.rawQuery(String.format(
					"SELECT c.%s, COUNT(c.%s) FROM %s as c WHERE c.%s = ? AND c.%s = ? AND c.%s = ? AND c.%s = ? AND c.%s = ? AND c.%s == '' GROUP BY c.%s",
					"C_ProductNo", "C_Code", "T_Code",
					"C_OperateType", "C_OperateSubType",
					"C_OutOrganID", "C_InOrganID", "C_UserName",
					"C_BillNo", "C_ProductNo"),

			new String[] { operateType, operateSubType, outOrganId, inOrganId, userName });

			ProductEntity productEntity = null;
			while (cursor.moveToNext()) {
				productEntity = new ProductEntity();
				productEntity.setProductNo(cursor.getString(0));
				productEntity.setProductCount(cursor.getString(1));

				returnValue.add(productEntity);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return returnValue;
	}

	
	/**
	 * 获取指定用户的产品列表.
	 * 
	 * @param operateType
	 * @param operateSubType
	 * @param outOrganId
	 * @param inOrganId
	 * @param userName
	 * @param BillNo
	 * @return
	 */
	public List<ProductEntity> getProductList(String operateType, String operateSubType, String outOrganId, String inOrganId,
			String userName, String BillNo) {
		// For one bill, sums C_Count per distinct product number, id, name, spec and weight; a
		// product stored with two different names gives two entries.
		List<ProductEntity> returnValue = new ArrayList<ProductEntity>();

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(String.format(
					"SELECT %s, %s,%s, %s, %s,sum(%s) FROM %s WHERE %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s == ? GROUP BY %s, %s,%s, %s,%s",
					"C_ProductNo",
					"C_ProductId",
					"C_CodeName",
					"C_CodeSpec",
					"C_CodeWeight",
					"C_Count",
					"T_Code",
					"C_OperateType", 
					"C_OperateSubType",
					"C_OutOrganID", 
					"C_InOrganID", 
					"C_UserName",
					"C_BillNo",
					"C_ProductNo", 
					"C_ProductId",
					"C_CodeName",
					"C_CodeSpec",
					"C_CodeWeight"
					),
					new String[] { operateType, operateSubType, outOrganId, inOrganId, userName, BillNo });

			ProductEntity productEntity = null;
			while (cursor.moveToNext()) {
				productEntity = new ProductEntity();
				productEntity.setProductNo(cursor.getString(0));
				productEntity.setProductId(cursor.getString(1));
				// Column 5 is SUM(C_Count), not a row count; a product with rows of count 2 and 3
				// gets "5". SUM of a column with only NULLs returns NULL, so the string can be
				// null.
				productEntity.setIdcodeCount(cursor.getString(5));
				productEntity.setProductName(cursor.getString(2));
				productEntity.setProductSpec(cursor.getString(3));
				productEntity.setCartonWeight(cursor.getString(4));				

				returnValue.add(productEntity);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return returnValue;
	}
	
	
	
	/**
	 * 获取指定用户和产品的条码数量.
	 * 
	 * @param operateType
	 * @param operateSubType
	 * @param outOrganId
	 * @param inOrganId
	 * @param userName
	 * @param productNo
	 * @return
	 */
	public int getIdcodeCount(String operateType, String operateSubType, String outOrganId, String inOrganId,
			String userName, String productNo) {
		// COUNT always returns one row, so the loop runs once and returnValue holds that count, 0
		// when nothing matches.
		int returnValue = 0;

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(String.format(
					"SELECT COUNT(%s) FROM %s WHERE %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s == ?",
					"C_Code", "T_Code", "C_OperateType",
					"C_OperateSubType", "C_OutOrganID",
					"C_InOrganID", "C_UserName",
					"C_ProductNo"),

			new String[] { operateType, operateSubType, outOrganId, inOrganId, userName, productNo });

			while (cursor.moveToNext()) {
				returnValue = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return returnValue;
	}

	
	public int getIdcodeCountByBillNo(String billNo,
			String userName, String productNo) {
		// Assigned only after the query succeeds; if rawQuery throws, the exception leaves the
		// method through the finally block and the return is never reached.
		int returnValue;

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Unlike getIdcodeCount, this filters only by bill, user and product and ignores
			// operation type and organisations.
			cursor = db.rawQuery(String.format(
					"SELECT COUNT(%s) FROM %s WHERE %s = ? AND %s = ? AND %s = ?",
					"C_Code", 
					"T_Code",
					"C_BillNo",
					"C_UserName",
					"C_ProductNo"),
					new String[] { billNo, userName, productNo });
			
			returnValue = 0;

			while (cursor.moveToNext()) {
				returnValue = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return returnValue;
	}
	
	/**
	 * 更新数量
	 * @param quanity
	 * @param operateType
	 * @param operateSubType
	 * @param outOrganId
	 * @param inOrganId
	 * @param userName
	 * @param productNo
	 */
	public void updateIdcodeQuatity(String quanity, String operateType, String operateSubType, String outOrganId, String inOrganId,
			String userName, String productNo) {

		// Writes the same C_quantity to every row of the product for this user, operation and
		// organisation pair, whatever the bill number; the quantity is bound as a string.
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			db.execSQL(String.format(
					"UPDATE %s set %s = ? WHERE %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ?",
					"T_Code", "C_quantity", "C_OperateType",
					"C_OperateSubType", "C_OutOrganID",
					"C_InOrganID", "C_UserName",
					"C_ProductNo"),

			new String[] { quanity, operateType, operateSubType, outOrganId, inOrganId, userName, productNo });
		} finally {
			db.close();
		}
	}

	/**
	 * 更新数量
	 * @param quanity
	 * @param billNo
	 * @param userName
	 * @param productNo
	 */
	public void updateIdcodeQuatity(String quanity,
			String billNo, String userName, String productNo) {

		// Same update scoped by bill number instead of operation and organisations; rows of the
		// product in other bills keep their quantity.
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		try {
			db.execSQL(String.format(
					"UPDATE %s set %s = ? WHERE %s = ? AND %s = ? AND %s = ?",
					"T_Code", 
					"C_quantity",
					"C_BillNo",
					"C_UserName",
					"C_ProductNo"),

			new String[] { quanity, billNo,userName, productNo });
		} finally {
			db.close();
		}
	}
	
	
	
	/**
	 * 获取指定业务类型和用户的单据编号列表.
	 * 
	 * @param operateType
	 * @param operateSubType
	 * @param outOrganId
	 * @param inOrganId
	 * @param userName
	 * @return
	 */
	public List<CodeBean> getBillList(String operateType, String operateSubType, String outOrganId, String inOrganId,
			String userName) {
		// Returns one bean per distinct bill number, with only the bill number set; rows without a
		// bill contribute one entry with an empty or null bill number.
		List<CodeBean> returnValue = new ArrayList<CodeBean>();

		CodeBean entity = null;
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					String.format("SELECT DISTINCT %s FROM %s WHERE %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ?",
							"C_BillNo",
							"T_Code", 
							"C_OperateType",
							"C_OperateSubType", 
							"C_OutOrganID",
							"C_InOrganID",
							"C_UserName"),

					new String[] { operateType, operateSubType, outOrganId, inOrganId, userName });

			while (cursor.moveToNext()) {
				entity = new CodeBean();
				entity.setBillNo(cursor.getString(0));
				returnValue.add(entity);
			}

		} catch (Exception ex) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return returnValue;
	}

	/**
	 * 获取指定用户的客户信息列表.
	 * 
	 * @param userName
	 * @return
	 */
	public List<CodeBean> getCustomerList(String userName) {
		// Groups all of the user's rows by operation type, subtype, both organisations and bill,
		// giving one bean per group with its code count and latest date time.
		List<CodeBean> returnValue = new ArrayList<CodeBean>();

		CodeBean entity = null;
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// MAX(C_DateTime) compares the stored values as SQLite orders them, which for text is
			// lexical, so the result is the latest time only if the stored format sorts that way.
			cursor = db.rawQuery(String.format(
					"SELECT %s,%s,%s,%s,COUNT(%s),%s,Max(%s) FROM %s WHERE %s = ? GROUP BY %s,%s,%s,%s,%s",
					"C_OperateType",
					"C_OperateSubType",
					"C_OutOrganID",
					"C_InOrganID",
					"C_Code", 
					"C_BillNo", 
					"C_DateTime",
					"T_Code",
					"C_UserName", 
					"C_OperateType", 
					"C_OperateSubType",
					"C_OutOrganID",
					"C_InOrganID", 
					"C_BillNo"),

					new String[] { userName });

			while (cursor.moveToNext()) {
				entity = new CodeBean();
				entity.setOperateType(cursor.getString(0));
				entity.setOperateSubType(cursor.getString(1));
				entity.setOutOrganId(cursor.getString(2));
				entity.setInOrganId(cursor.getString(3));
				// Column 4 is COUNT(C_Code), read as a string into the bean's count field.
				entity.setCount(cursor.getString(4));
				entity.setBillNo(cursor.getString(5));
				entity.setDateTime(cursor.getString(6));

				returnValue.add(entity);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return returnValue;
	}

	
	public boolean isExists(String userName){
		// True when the user has at least one code row of any kind.
		boolean returnValue = false;

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					String.format("SELECT COUNT(*) FROM %s WHERE %s = ?",
							"T_Code", 
							"C_UserName"),

					new String[] { userName });

			if(cursor != null && cursor.moveToNext()){
				int count = cursor.getInt(0);
				
				if(count > 0){
					returnValue = true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			db.close();
		}

		return returnValue;
	}
	
	public boolean isExists(String code, String userName){

		// True when this exact code is already stored for the user, under any operation or bill.
		boolean returnValue = false;

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					String.format("SELECT COUNT(*) FROM %s WHERE %s = ? AND %s = ?",
							"T_Code", 
							"C_Code",
							"C_UserName"),

					new String[] { code, userName });

			if(cursor != null && cursor.moveToNext()){
				int count = cursor.getInt(0);
				
				if(count > 0){
					returnValue = true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			db.close();
		}

		return returnValue;
	}

	public boolean isExists(String code, String operateType, String operateSubType, String outOrganId, String inOrganId,
			String userName) {

		// True only when the code exists for the user with this exact operation type, subtype and
		// organisation pair.
		boolean returnValue = false;

		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(String.format(
					"SELECT COUNT(*) FROM %s WHERE %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ?",
					"T_Code", "C_Code", "C_OperateType",
					"C_OperateSubType", "C_OutOrganID",
					"C_InOrganID", "C_UserName"),

			new String[] { code, operateType, operateSubType, outOrganId, inOrganId, userName });

			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);

				if (count > 0) {
					returnValue = true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			db.close();
		}

		return returnValue;
	}

	public boolean isExists(String billNo, String code,
			String userName) {
	
		// A null bill number is looked up as the empty string, the value that marks a row with no
		// bill, and it also keeps a null out of the string bind arguments.
		String queryBillNo = billNo == null ? "" : billNo;
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"T_Code",
					new String[] { "C_Code" },
					String.format("%s = ? AND %s = ? AND %s = ?",
							"C_BillNo", 
							"C_Code",
							"C_UserName"),

					new String[] { queryBillNo, code, userName },
					null, null, null);

			// getCount() forces the cursor to run the query; both return statements still pass
			// through finally, so the cursor and database are closed first.
			if (cursor != null && cursor.getCount() > 0 ) {

				return  true;
			} else {
				return  false;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}

			db.close();
		}
		
	}

	public ArrayList<CodeBean> getIdcodeListByOperate(String operateType, String operateSubType, String outOrganId,
			String inOrganId, String userName,boolean isNullBillNo) {
		CodeBean entity = null;
		ArrayList<CodeBean> returnValue = new ArrayList<CodeBean>();
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {

			String columns[] = new String[] { 
					"C_BillNo",
					"C_Code", 
					"C_Unit",
					"C_DateTime",
					"C_Count",
					"C_OperateType",
					"C_OperateSubType",
					"C_OutOrganID",
					"C_InOrganID",
					"C_ProductNo" };

			// With isNullBillNo false, rows of every bill number are returned; with true, the
			// extra C_BillNo == '' clause limits the result to rows without a bill.
			String selection = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ?",
					"C_OperateType", 
					"C_OperateSubType",
					"C_OutOrganID",
					"C_InOrganID", 
					"C_UserName");
			
			if(isNullBillNo){
				selection = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s == ''",
						"C_OperateType", 
						"C_OperateSubType",
						"C_OutOrganID",
						"C_InOrganID", 
						"C_UserName",
						"C_BillNo"
						);
			}
			String[] selectionArgs = new String[] { operateType, operateSubType, outOrganId, inOrganId,userName }; 

			// Newest scans come first; this relies on C_DateTime text sorting in time order.
			String orderBy =  "C_DateTime" + " DESC";
			cursor = db.query("T_Code",
					columns, 
					selection, 
					selectionArgs,
					null, null, 
					orderBy);


			while (cursor.moveToNext()) {
				entity = new CodeBean();
				entity.setBillNo(cursor.getString(0));
				entity.setIdcode(cursor.getString(1));
				entity.setUnit(cursor.getString(2));
				entity.setDateTime(cursor.getString(3));
				entity.setCount(cursor.getString(4));
				entity.setOperateType(cursor.getString(5));
				entity.setOperateSubType(cursor.getString(6));
				entity.setOutOrganId(cursor.getString(7));
				entity.setInOrganId(cursor.getString(8));
				// The ten setters read the columns by position, so the order of the columns array
				// and these indexes must change together.
				entity.setProductNo(cursor.getString(9));

				returnValue.add(entity);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

		}
		return returnValue;
	}

	
	public ArrayList<CodeBean> getIdcodeListByOperateAndBillNo(String operateType, String operateSubType, String outOrganId,
			String inOrganId, String userName,boolean isNullBillNo) {
		CodeBean entity = null;
		ArrayList<CodeBean> returnValue = new ArrayList<CodeBean>();
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {

			String columns[] = new String[] { 
					"C_BillNo",
					"C_Code", 
					"C_Unit",
					"C_DateTime",
					"C_Count",
					"C_OperateType",
					"C_OperateSubType",
					"C_OutOrganID",
					"C_InOrganID",
					"C_ProductNo" };

			String selection = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ?",
					"C_OperateType", 
					"C_OperateSubType",
					"C_OutOrganID",
					"C_InOrganID", 
					"C_UserName");
			
			// With isNullBillNo true, the clause is C_BillNo != '' and only rows that already have
			// a bill are returned; with false, only rows with an empty bill. Unlike
			// getIdcodeListByOperate, no call returns both kinds.
			if(isNullBillNo){
				selection = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s != ''",
						"C_OperateType", 
						"C_OperateSubType",
						"C_OutOrganID",
						"C_InOrganID", 
						"C_UserName",
						"C_BillNo"
						);
			}else{
				selection = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s == ''",
						"C_OperateType", 
						"C_OperateSubType",
						"C_OutOrganID",
						"C_InOrganID", 
						"C_UserName",
						"C_BillNo"
						);
			}
			String[] selectionArgs = new String[] { operateType, operateSubType, outOrganId, inOrganId,userName }; 

			String orderBy =  "C_DateTime" + " DESC";
			cursor = db.query("T_Code",
					columns, 
					selection, 
					selectionArgs,
					null, null, 
					orderBy);


			while (cursor.moveToNext()) {
				entity = new CodeBean();
				entity.setBillNo(cursor.getString(0));
				entity.setIdcode(cursor.getString(1));
				entity.setUnit(cursor.getString(2));
				entity.setDateTime(cursor.getString(3));
				entity.setCount(cursor.getString(4));
				entity.setOperateType(cursor.getString(5));
				entity.setOperateSubType(cursor.getString(6));
				entity.setOutOrganId(cursor.getString(7));
				entity.setInOrganId(cursor.getString(8));
				entity.setProductNo(cursor.getString(9));

				returnValue.add(entity);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

		}
		return returnValue;
	}
	
	public ArrayList<CodeBean> getIdcodeList(String billNo,
			String userName) {
		CodeBean entity = null;
		ArrayList<CodeBean> returnValue = new ArrayList<CodeBean>();
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {

			String columns[] = new String[] { 
					"C_BillNo",
					"C_Code", 
					"C_Unit",
					"C_DateTime",
					"C_Count",
					"C_OperateType",
					"C_OperateSubType",
					"C_OutOrganID",
					"C_InOrganID",
					"C_ProductNo",
					"C_ProductId",
					"C_quantity"
					};

			// The selection names C_UserName first, so selectionArgs lists userName before billNo;
			// swapping either one would silently match other rows.
			String selection = String.format("%s = ? AND %s = ?",
					"C_UserName",
					"C_BillNo"
					);
			
			String[] selectionArgs = new String[] {  userName, billNo }; 

			// No order is given, so rows come back in whatever order SQLite chooses.
			cursor = db.query("T_Code",
					columns, 
					selection, 
					selectionArgs,
					null, null, 
					null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					entity = new CodeBean();
					entity.setBillNo(cursor.getString(0));
					entity.setIdcode(cursor.getString(1));
					entity.setUnit(cursor.getString(2));
					entity.setDateTime(cursor.getString(3));
					entity.setCount(cursor.getString(4));
					entity.setOperateType(cursor.getString(5));
					entity.setOperateSubType(cursor.getString(6));
					entity.setOutOrganId(cursor.getString(7));
					entity.setInOrganId(cursor.getString(8));
					entity.setProductNo(cursor.getString(9));
					entity.setProductId(cursor.getString(10));
					// This is one of the list queries that also fills productId and quantity, read
					// from columns 10 and 11.
					entity.setQuantity(cursor.getString(11));
					
					returnValue.add(entity);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

		}
		return returnValue;
	}
	
	
	
	public ArrayList<CodeBean> getIdcodeListByType(String operateType,String operateSubType,
			String userName) {
		CodeBean entity = null;
		ArrayList<CodeBean> returnValue = new ArrayList<CodeBean>();
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {

			String columns[] = new String[] { 
					"C_BillNo",
					"C_Code", 
					"C_Unit",
					"C_DateTime",
					"C_Count",
					"C_OperateType",
					"C_OperateSubType",
					"C_OutOrganID",
					"C_InOrganID",
					"C_ProductNo",
					"C_ProductId",
					"C_quantity",
					"C_Count"
					};

			// Returns all of the user's rows for one operation type and subtype, across every bill
			// and organisation.
			String selection = String.format("%s = ? AND %s = ? AND %s = ?",
					"C_OperateType",
					"C_OperateSubType",
					"C_UserName"
					);
		
			String[] selectionArgs = new String[] {  operateType, operateSubType, userName }; 

			cursor = db.query("T_Code",
					columns, 
					selection, 
					selectionArgs,
					null, null, 
					null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					entity = new CodeBean();
					entity.setBillNo(cursor.getString(0));
					entity.setIdcode(cursor.getString(1));
					entity.setUnit(cursor.getString(2));
					entity.setDateTime(cursor.getString(3));
					entity.setCount(cursor.getString(4));
					entity.setOperateType(cursor.getString(5));
					entity.setOperateSubType(cursor.getString(6));
					entity.setOutOrganId(cursor.getString(7));
					entity.setInOrganId(cursor.getString(8));
					entity.setProductNo(cursor.getString(9));
					entity.setProductId(cursor.getString(10));
					entity.setQuantity(cursor.getString(11));
					entity.setCount(cursor.getString(12));
					returnValue.add(entity);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

		}
		return returnValue;
	}
	
	
	
	
	
	public ArrayList<CodeBean> getIdcodeList(String billNo,String unit,
			String userName) {
		CodeBean entity = null;
		ArrayList<CodeBean> returnValue = new ArrayList<CodeBean>();
		SQLiteDatabase db = mSqLiteDBHelper.getWritableDatabase();
		Cursor cursor = null;
		try {

			String columns[] = new String[] { 
					"C_BillNo",
					"C_Code", 
					"C_Unit",
					"C_DateTime",
					"C_Count",
					"C_OperateType",
					"C_OperateSubType",
					"C_OutOrganID",
					"C_InOrganID",
					"C_ProductNo" };

			// Adds the unit as a third filter to the bill and user lookup; the argument order
			// userName, billNo, unit matches the placeholders.
			String selection = String.format("%s = ? AND %s = ? AND %s = ?",
					"C_UserName",
					"C_BillNo",
					"C_Unit"
					);
			
			String[] selectionArgs = new String[] {  userName, billNo,unit }; 

			cursor = db.query("T_Code",
					columns, 
					selection, 
					selectionArgs,
					null, null, 
					null);


			while (cursor.moveToNext()) {
				entity = new CodeBean();
				entity.setBillNo(cursor.getString(0));
				entity.setIdcode(cursor.getString(1));
				entity.setUnit(cursor.getString(2));
				entity.setDateTime(cursor.getString(3));
				entity.setCount(cursor.getString(4));
				entity.setOperateType(cursor.getString(5));
				entity.setOperateSubType(cursor.getString(6));
				entity.setOutOrganId(cursor.getString(7));
				entity.setInOrganId(cursor.getString(8));
				entity.setProductNo(cursor.getString(9));


				returnValue.add(entity);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

		}
		return returnValue;
	}
	
	
}
