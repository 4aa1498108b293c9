/*
 * Builds upload text files of scanned codes for the logged-in user. Scan records arrive either as
 * maps from getMapList, which converts CodeBean rows from CodeService, or as CodeBean lists. A
 * getUploadContent variant turns them into lines of one JSON-style object each, built with
 * buildKeyValuePair and ended by CRLF. createUploadFile writes one file for all records, and
 * createUploadFiles writes one file per bill number. Each file is named by getFileName and may be
 * copied to an external backup folder. The synchronized getFileName keeps a static last-name time,
 * so files created back to back still get distinct names.
 */
package com.fenridex.retailer.suppport.common;

import android.content.Context;

import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.database.bean.CodeBean;
import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.database.service.ProductService;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFileInfo {
	
	/** The time of the last name given, so that each call gets a later millisecond. */
	private static long lastNameTime;

	/**
	 * This builds loginName_yyyyMMddHHmmss_SSS_Type.txt. operate 1, 3, 2, 7 and 9 map to Out, In,
	 * Transfer, RT and Inventory, and anything else returns an empty string. operate must be
	 * non-null. Two calls in the same millisecond get consecutive milliseconds, so the files of
	 * several bills never share a name.
	 */
	public static synchronized String getFileName(String loginName, String operate) {
		String scanTypeName = "";
		// Worked case: if the last name used 5000 and the clock still reads 5000, this gives 5001;
		// a clock reading of 5100 would be used as is.
		lastNameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
		String currentDate = DateTimeHelper.formatDate(
				"yyyyMMddHHmmss_SSS", new Date(lastNameTime));
		if (operate.equalsIgnoreCase("1")) {
			scanTypeName = "Out";
			return String.format("%s_%s_%s.txt", 
					loginName, currentDate, scanTypeName);
		} else if (operate.equalsIgnoreCase("3")) {
			scanTypeName = "In";
			return String.format("%s_%s_%s.txt", 
					loginName, currentDate, scanTypeName);
		} else if (operate.equalsIgnoreCase("2")) {
			scanTypeName = "Transfer";
			return String.format("%s_%s_%s.txt", 
					loginName, currentDate, scanTypeName);
		} else if (operate.equalsIgnoreCase("7")) {
			scanTypeName = "RT";
			return String.format("%s_%s_%s.txt", 
					loginName, currentDate, scanTypeName);
		}else if (operate.equalsIgnoreCase("9")) {
			scanTypeName = "Inventory";
			return String.format("%s_%s_%s.txt", 
					loginName, currentDate, scanTypeName);
		}
		return "";
	}
	
	/**
	 * Each row becomes one line with fromOrganId, toOrganId, idcode, scanDate, scanType, userId
	 * and productId. The maps need the keys idcode, productNo, outOrganId, inOrganId and dateTime;
	 * a missing dateTime throws a NullPointerException on toString. An empty list gives an empty
	 * string.
	 */
	public static String getUploadContent(Context context, List<Map<String, Object>> list, String operate, String billType, String loginName) {
		StringBuffer sb = new StringBuffer();
		String scanType = MyApp.getUploadType(billType);
		
		String scanDate = DateTimeHelper.formatDate("yyyyMMddHHmmss", new Date());
		
		// Caches productNo to product id for this call, so each distinct productNo reaches
		// ProductService once; a lookup that finds nothing is stored as an empty id and not
		// retried.
		Map<String, String> productIdMap = new HashMap<String, String>(); 
		
		for (Map<String, Object> map : list) {
			String idcode = (String) map.get("idcode");
			String productNo = (String) map.get("productNo");
			String productId = "";
			
			if (!StringHelper.isNullOrEmpty(productNo)) {
				if (productIdMap.containsKey(productNo)) {
					productId = productIdMap.get(productNo);
				} else {
					ProductBean productBean = ProductService.getProductByNo(context, productNo, loginName);
					if (productBean != null) {
						productId = productBean.getId();
					}
					productIdMap.put(productNo, productId);
				}
			}
			
			// Strips dashes, colons and spaces, so a value like yyyy-MM-dd HH:mm:ss becomes
			// yyyyMMddHHmmss.
			scanDate = map.get("dateTime").toString().replace("-", "").replace(":", "").replace(" ","");
			sb.append("{");
			sb.append(buildKeyValuePair("fromOrganId", (String)map.get("outOrganId"), true));
			sb.append(buildKeyValuePair("toOrganId", (String)map.get("inOrganId"), true));
			sb.append(buildKeyValuePair("idcode", idcode, true));
			sb.append(buildKeyValuePair("scanDate", scanDate, true));
			sb.append(buildKeyValuePair("scanType", scanType, true));
			// getUser_2() is called for every row and must not return null.
			sb.append(buildKeyValuePair("userId", MyApp.getUser_2().getId(), true));
			// The last pair passes false, so the object has no trailing comma before the closing
			// brace.
			sb.append(buildKeyValuePair("productId", productId, false));
			sb.append("}");
			sb.append("\r\n");
		}
		productIdMap.clear();
		return sb.toString();
	}
	/**
	 * Like getUploadContentList, but in the bill-oriented field layout. The bean's id code goes to
	 * barCode, its product id to lCode and its unit to scannerFlag. fromWHID, productDate,
	 * batchNumber, ScannerName, toWHID, pUnitId and deliveryType are always sent as empty strings.
	 * Values come straight from each CodeBean, with no ProductService lookup.
	 */
	public static String getUploadContentListBill(Context context, List<CodeBean> list, String operate, String billType, String loginName) {
		StringBuffer sb = new StringBuffer();
		String scanType = MyApp.getUploadType(billType);
		
		String scanDate = DateTimeHelper.formatDate("yyyyMMddHHmmss", new Date());
		
		Map<String, String> productIdMap = new HashMap<String, String>(); 
		
		for (CodeBean bean : list) {
			
			String idcode = bean.getIdcode();
			String productId = bean.getProductId();
			
			// getDateTime() must be non-null for every bean, or this throws.
			scanDate = bean.getDateTime().replace("-", "").replace(":", "").replace(" ","");
			sb.append("{");
			sb.append(buildKeyValuePair("billNo", bean.getBillNo(), true));
			sb.append(buildKeyValuePair("fromWHID", "", true));
			sb.append(buildKeyValuePair("productDate", "", true));
			sb.append(buildKeyValuePair("batchNumber", "", true));
			sb.append(buildKeyValuePair("lCode", productId, true));
			sb.append(buildKeyValuePair("scannerFlag", bean.getUnit(), true));
			sb.append(buildKeyValuePair("barCode", idcode, true));
			sb.append(buildKeyValuePair("scannerType", scanType, true));
			sb.append(buildKeyValuePair("scannerDate", scanDate, true));
			sb.append(buildKeyValuePair("count",bean.getCount(), true));
			sb.append(buildKeyValuePair("ScannerName","", true));
			sb.append(buildKeyValuePair("toWHID", "", true));
			sb.append(buildKeyValuePair("userID", MyApp.getUser_2().getId(), true));
			sb.append(buildKeyValuePair("pUnitId", "", true));
			sb.append(buildKeyValuePair("deliveryType", "", false));
			sb.append("}");
			sb.append("\r\n");
		}
		productIdMap.clear();
		return sb.toString();
	}
	
	/**
	 * Writes one line per CodeBean with organ ids, id code, count, quantity, the unit as
	 * scannerFlag and the bean's own product id; fromWHID is always empty.
	 */
	public static String getUploadContentList(Context context, List<CodeBean> list, String operate, String billType, String loginName) {
		StringBuffer sb = new StringBuffer();
		String scanType = MyApp.getUploadType(billType);
		
		String scanDate = DateTimeHelper.formatDate("yyyyMMddHHmmss", new Date());
		
		Map<String, String> productIdMap = new HashMap<String, String>(); 
		
		for (CodeBean bean : list) {
			
			String idcode = bean.getIdcode();
			String productId = bean.getProductId();
			
			scanDate = bean.getDateTime().replace("-", "").replace(":", "").replace(" ","");
			sb.append("{");
			sb.append(buildKeyValuePair("fromWHID", "", true));
			sb.append(buildKeyValuePair("fromOrganId", bean.getOutOrganId(), true));
			sb.append(buildKeyValuePair("toOrganId", bean.getInOrganId(), true));
			sb.append(buildKeyValuePair("idcode", idcode, true));
			sb.append(buildKeyValuePair("count",bean.getCount(), true));
			sb.append(buildKeyValuePair("scanDate", scanDate, true));
			sb.append(buildKeyValuePair("scanType", scanType, true));
			sb.append(buildKeyValuePair("userId", MyApp.getUser_2().getId(), true));
			sb.append(buildKeyValuePair("quantity", bean.getQuantity(), true));
			sb.append(buildKeyValuePair("scannerFlag", bean.getUnit(), true));
			sb.append(buildKeyValuePair("productId", productId, false));
			sb.append("}");
			sb.append("\r\n");
		}
		productIdMap.clear();
		return sb.toString();
	}
	/**
	 * Gives the same output as the five-argument getUploadContent, but skips rows whose billNo
	 * differs from the given one. Both billNo and each map's billNo entry must be non-null; the
	 * comparison is exact and case-sensitive.
	 */
	public static String getUploadContent(Context context, List<Map<String, Object>> list, String operate, String billType, String loginName, String billNo) {
		StringBuffer sb = new StringBuffer();
		String scanType = MyApp.getUploadType(billType);
		
		String scanDate = DateTimeHelper.formatDate("yyyyMMddHHmmss", new Date());
		
		Map<String, String> productIdMap = new HashMap<String, String>(); 
		
		for (Map<String, Object> map : list) {
			if(billNo.equals(map.get("billNo").toString())){
			String idcode = (String) map.get("idcode");
			String productNo = (String) map.get("productNo");
			String productId = "";
			
			if (!StringHelper.isNullOrEmpty(productNo)) {
				if (productIdMap.containsKey(productNo)) {
					productId = productIdMap.get(productNo);
				} else {
					ProductBean productBean = ProductService.getProductByNo(context, productNo, loginName);
					if (productBean != null) {
						productId = productBean.getId();
					}
					productIdMap.put(productNo, productId);
				}
			}
			
			scanDate = map.get("dateTime").toString().replace("-", "").replace(":", "").replace(" ","");
			sb.append("{");
			sb.append(buildKeyValuePair("fromOrganId", (String)map.get("outOrganId"), true));
			sb.append(buildKeyValuePair("toOrganId", (String)map.get("inOrganId"), true));
			sb.append(buildKeyValuePair("idcode", idcode, true));
			sb.append(buildKeyValuePair("scanDate", scanDate, true));
			sb.append(buildKeyValuePair("scanType", scanType, true));
			sb.append(buildKeyValuePair("userId", MyApp.getUser_2().getId(), true));
			sb.append(buildKeyValuePair("productId", productId, false));
			sb.append("}");
			sb.append("\r\n");
			}
		}
		productIdMap.clear();
		return sb.toString();
	}
	
	/**
	 * Produces "key":"value" with a trailing comma when hasNext is true, e.g. ("idcode","A1",true)
	 * gives "idcode":"A1",. A null value is written as the text null inside the quotes.
	 */
	public static String buildKeyValuePair(String key, String value, boolean hasNext) {
		if (hasNext) {
			return "\"" + key + "\":\"" + value + "\"" + ","; 
		}
		return "\"" + key + "\":\"" + value + "\"";
	}
	
	/**
	 * Queries CodeService for the login user's codes with the final flag false and converts each
	 * CodeBean to a map. A null result from the service yields an empty list, never null.
	 */
	public static List<Map<String, Object>> getMapList(Context context, String operate, String billType, String beginDate, String endDate) {
		List<CodeBean> idcodeList = CodeService.getIdcodeListByOperate(
				context, operate, billType, beginDate, endDate, MyApp.getLoginName(), false);
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		if (idcodeList != null) {
			for (CodeBean codeBean : idcodeList) {
				mapList.add(codeBean.toMap());
			}
		}
		return mapList;
	}
	/**
	 * Same conversion, but through getIdcodeListByOperateAndBillNo with the caller's printFlag.
	 */
	public static List<Map<String, Object>> getMapList(Context context, String operate, String billType, String beginDate, String endDate,boolean printFlag) {
		List<CodeBean> idcodeList = CodeService.getIdcodeListByOperateAndBillNo(
				context, operate, billType, beginDate, endDate, MyApp.getLoginName(), printFlag);
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		if (idcodeList != null) {
			for (CodeBean codeBean : idcodeList) {
				mapList.add(codeBean.toMap());
			}
		}
		return mapList;
	}
	
	/**
	 * Writes all of codeList into one file named by getFileName and returns a File for that name
	 * under getFilesDir(). Any exception from naming, building, writing or copying is caught and
	 * turns into a null return.
	 */
	public static File createUploadFile(
			Context context, List<Map<String, Object>> codeList,
			String operate, String billType, String beginDate, String endDate) {
		
		try {
			String loginName = MyApp.getLoginName();
			
			// 本地文件
			String path = getFileName(loginName, operate);
			
			// 生成内容
			String content = getUploadContent(context, codeList, operate, billType, loginName);
			FileHelper.writeFile(context, path, content); 
			String filePath = String.format("%s/%s", context.getFilesDir(), path);
			File file = new File(filePath);
			
			// 备份文件
			if (!CommonHelper.getExternalStoragePath().equalsIgnoreCase("")) {
				String dest = String.format("%s/%s/%s/%s", 
						CommonHelper.getExternalStoragePath(), "RTCISCP", "UploadBackup", path);
				FileHelper.copyFile(filePath, dest);
			}
			
			return file;
			
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Asks CodeService for the bills in the range. For each bill in order, it writes a file
	 * holding only the codeList rows of that bill number, so each array index matches the bill
	 * list. A bill with no matching rows still gets a file with empty content. One exception
	 * anywhere returns null for the whole call, and files already written are not removed here.
	 */
	public static File[] createUploadFiles(
			Context context, List<Map<String, Object>> codeList,
			String operate, String billType, String beginDate, String endDate) {
		
		try {
			List<CodeBean> billList =CodeService.getBillList(context,operate,billType,beginDate,endDate,MyApp.getLoginName()); 
			File[] files = new File[billList.size()];
			for (int x=0; x<billList.size();x++) {
				String billNo = billList.get(x).getBillNo();
				String loginName = MyApp.getLoginName();
				
				// 本地文件
				String path = getFileName(loginName, operate);
				
				// 生成内容
				String content = getUploadContent(context, codeList, operate, billType, loginName,billNo);
				FileHelper.writeFile(context, path, content); 
				String filePath = String.format("%s/%s", context.getFilesDir(), path);
				File file = new File(filePath);
				
				// 备份文件
				if (!CommonHelper.getExternalStoragePath().equalsIgnoreCase("")) {
					String dest = String.format("%s/%s/%s/%s", 
							CommonHelper.getExternalStoragePath(), "RTCISCP", "UploadBackup", path);
					FileHelper.copyFile(filePath, dest);
				}
				
				files[x] =file;
			}
			return files;
			
		} catch (Exception e) {
			return null;
		}
	}
}
