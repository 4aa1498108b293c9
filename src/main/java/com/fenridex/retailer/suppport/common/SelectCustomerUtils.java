/*
 * Launches a customer-picking screen for result and turns the returned Intent back into an
 * OrganBean. There are two launch modes, a list screen and a scan screen. Each mode has one
 * overload that picks title strings from customerType and one that takes titles directly, plus a
 * matching result parser that reads the same three extras. The generic selectCustomer and
 * onActivityResult entry points use the list mode, so a caller pairs a launch method with the
 * parser of the same mode and passes it the Intent received in the activity's result callback.
 */
package com.fenridex.retailer.suppport.common;

import android.app.Activity;
import android.content.Intent;

import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.view.activity.CustomerChooseActivity;
import com.fenridex.retailer.view.activity.ScanCustomerActivity;

public class SelectCustomerUtils {
	
	// 对外提供选择客户方法
	public static void selectCustomer(
			Activity activity, String customerType, int requestCode) {
		
		// Routes to the list screen, not the scan screen.
		selectCustomerWithList(activity, customerType, requestCode);
	}
	
	// 对外提供选择客户方法：有Title
	public static void selectCustomer(Activity activity, String customerType,
			String scanTitle, String title, int requestCode) {
		
		selectCustomerWithList(activity, customerType, scanTitle, title, requestCode);
	}
	
	// 对外提供获取返回客户信息方法
	public static OrganBean onActivityResult(
			int requestCode, int resultCode, Intent data) {
		
		return onListActivityResult(requestCode, resultCode, data);
	}
	
	/////////////////////////  客户扫描方式  /////////////////////////
	
	// 扫码选择客户参数：没有Title
	public static void selectCustomerWithScan(
			Activity activity, String customerType, int requestCode) {
		
		// These defaults apply to any customerType other than "1" or "2", including null, because
		// the literal is the receiver of equals.
		int scanTitleID = R.string.module_item_customer_scan;
		int chooseTitleID = R.string.module_item_customer_choose;
		
		if ("1".equals(customerType)) { // 发货
			scanTitleID = R.string.module_item_customer_scan_send;
			chooseTitleID = R.string.module_item_customer_choose_send;
		} else if ("2".equals(customerType)) { // 收货
			scanTitleID = R.string.module_item_customer_scan_receive;
			chooseTitleID = R.string.module_item_customer_choose_receive;
		} 
		
		selectCustomerWithScan(activity, customerType, 
				activity.getString(scanTitleID), activity.getString(chooseTitleID), true, requestCode);
	}
	
	// 扫码选择客户参数：有Title
	public static void selectCustomerWithScan(Activity activity, String customerType,
			String title, String scanTitle, boolean select, int requestCode) {
		
		// Android hands requestCode back with the result, so the caller's onActivityResult can
		// tell this launch apart from others.
		Intent intent = new Intent(activity, ScanCustomerActivity.class);
		intent.putExtra("PARAM_TITLE", title);
		intent.putExtra("PARAM_TITLE_SCAN", scanTitle);
		intent.putExtra("PARAM_SELECT_BUTTON_VISIBLE", select);
		intent.putExtra("PARAM_CUSTOMER_TYPE", customerType);
		activity.startActivityForResult(intent, requestCode);
	}
	
	// 处理扫码的返回客户处理
	public static OrganBean onScanActivityResult(
			int requestCode, int resultCode, Intent data) {
		
		// data must be non-null; a missing extra leaves the matching OrganBean field null rather
		// than failing.
		String code = data.getStringExtra("DATA_CUSTOMER_CODE");
		String name = data.getStringExtra("DATA_CUSTOMER_NAME");
		String tel = data.getStringExtra("DATA_CUSTOMER_INFO");
		
		OrganBean organBean = new OrganBean(code, name, tel);
		
		return organBean;
	}
	
	/////////////////////////  客户下拉方式  /////////////////////////
	
	// 下拉列表选择客户参数：没有Title
	public static void selectCustomerWithList(Activity activity, String customerType, int requestCode) {
		
		int scanTitleID = R.string.module_item_customer_scan;
		int chooseTitleID = R.string.module_item_customer_choose;
		
		// Unlike the scan overload, type "3" also gets the receive titles here.
		if ("1".equals(customerType)) { // 发货
			scanTitleID = R.string.module_item_customer_scan_send;
			chooseTitleID = R.string.module_item_customer_choose_send;
		} else if ("2".equals(customerType)) { // 收货
			scanTitleID = R.string.module_item_customer_scan_receive;
			chooseTitleID = R.string.module_item_customer_choose_receive;
		} else if ("3".equals(customerType)) {
			scanTitleID = R.string.module_item_customer_scan_receive;
			chooseTitleID = R.string.module_item_customer_choose_receive;
		} 
		
		selectCustomerWithList(activity, customerType, 
				activity.getString(scanTitleID), activity.getString(chooseTitleID), requestCode);
	}

	// 下拉列表选择客户参数：有Title
	public static void selectCustomerWithList(Activity activity, String customerType, 
			String scanTitle, String title, int requestCode) {
		
		Intent intent = new Intent(activity, CustomerChooseActivity.class);
		intent.putExtra("PARAM_TITLE", title);
		intent.putExtra("PARAM_TITLE_SCAN", scanTitle);
		intent.putExtra("PARAM_SCAN_VISIBLE", true);
		intent.putExtra("PARAM_CUSTOMER_TYPE", customerType);
		activity.startActivityForResult(intent, requestCode);
	}
	
	// 处理下拉列表选择客户的返回客户处理
	public static OrganBean onListActivityResult(
			int requestCode, int resultCode, Intent data) {
		
		// Reads the same three extras as onScanActivityResult, so either method parses either
		// screen's result the same way.
		String code = data.getStringExtra("DATA_CUSTOMER_CODE");
		String name = data.getStringExtra("DATA_CUSTOMER_NAME");
		String tel = data.getStringExtra("DATA_CUSTOMER_INFO");
		
		OrganBean organBean = new OrganBean(code, name, tel);
		
		return organBean;
	}
	
}
