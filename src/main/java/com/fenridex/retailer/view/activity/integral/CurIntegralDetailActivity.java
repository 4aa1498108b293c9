/*
 * Shows, for one month, the points each organization has earned, as an expandable list with one
 * product row under each organization, filtered by a month field and an optional customer.
 * Starting values come from intent extras read by initParams before setLayout. Each query posts
 * the filters to queryBonusDetailAction.do on a background executor and reports back through
 * mHandler. mHandler passes the returned JSON to showData, which refills groupList and childList
 * in place, sums their points into the total and refreshes the adapter. The adapter then expands
 * every group.
 */
package com.fenridex.retailer.view.activity.integral;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NumberHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本月已获取积分
 */
@SuppressLint("DefaultLocale")
public class CurIntegralDetailActivity extends AppBaseActivity{

	/** 客户选择请求码 */
	public static final int RequestCode_Customer = 0;
	/** 日期 */
	public static final String PARAM_YEAR_MONTH = "PARAM_YEAR_MONTH";
	/** 本月已获得积分 */
	public static final String PARAM_CUR_INTEGRAL = "PARAM_CUR_INTEGRAL";
	
	/** 日期 */
	protected String param_year_month;
	/** 本月已获得积分 */
	protected String param_cur_integral;
	
	private EditText etDate;
	private EditText etCustomer;
	private ExpandableListView elData; //组列表
	private TextView tvTotalIntegral; //已获得积分
	private TextView tvCurIntegral; //本月已获得积分
	
	/**
	 * The adapter is built over these same list objects, so showData clears and refills them in
	 * place instead of assigning new lists.
	 */
	private List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
    private List<List<Map<String, Object>>> childList = new ArrayList<List<Map<String, Object>>>();
    private BaseExpandableListAdapter adapter;
    
    /**
     * Stays empty until a customer is picked; query sends it as organId either way.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reads the extras before setLayout, so param_year_month and param_cur_integral are
		// already set when the view setup reads them.
		initParams();
		setLayout(R.layout.activity_cur_integral_detail);
	}
	
	/**
	 * 初始化参数
	 */
	protected void initParams() {
		
		Intent intent = this.getIntent();
		if (intent == null) {
			return;
		}
		
		//日期
		param_year_month = intent.getStringExtra(PARAM_YEAR_MONTH); 
		//本月已获得积分
		param_cur_integral= intent.getStringExtra(PARAM_CUR_INTEGRAL); 
	}
	
	@Override
	protected void initView() {

		String title = getStringById(R.string.menu_item_cur_integral_detail);
		this.setHeader(title, true, 0, R.drawable.ic_left_arrow, false, 0, 0,null);
		
		//日期
		etDate = editTextInit(R.id.etDate);
		//客户
		etCustomer = editTextInit(R.id.etCustomer);
		//列表
		elData = expandableListViewInit(R.id.elData);
		//已获得的积分
		tvTotalIntegral = textViewInit(R.id.tvTotalIntegral);
		//本月已获得积分
		tvCurIntegral = textViewInit(R.id.tvCurIntegral);
		
		//默认为零
		tvTotalIntegral.setText("0");
		//进入此界面时传递过来的积分
		tvCurIntegral.setText(param_cur_integral);
		
		//组点击事件--不做处理
		elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// Returning true consumes the click, so tapping a header never collapses its
				// group; with the adapter expanding all groups on refresh, every group stays open.
				return true;
			}
		});
		
		//数据源
		adapter = new MyExpandableListAdapter(this,
				R.layout.activity_cur_integral_detail_item,
				R.layout.activity_cur_integral_detail_child_item);
		elData.setAdapter(adapter);
		
		//日期
		if (StringHelper.isNullOrEmpty(param_year_month)) {
			// With no month passed in, defaults to the current month in yyyy-MM, the same shape
			// onDateSet writes.
			etDate.setText(DateTimeHelper.formatDate("yyyy-MM", new Date()));
		} else {
			etDate.setText(param_year_month);
		}
		
		//查询数据
		query();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		//客户选择结果返回  
		if (requestCode == RequestCode_Customer) {
			if (resultCode == RESULT_OK) {
				// Only an OK result reads the bean and re-queries; a cancelled pick keeps the
				// previous customer and list.
				OrganBean bean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
				mCustomerId = bean.getId();
				mCustomerName = bean.getName();
				etCustomer.setText(mCustomerName);
				query();
			}
			// Returns for this request code whatever the result, so super never sees
			// customer-selection results.
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void setListener() {

		//日期选择
		etDate.setOnClickListener(this);
		//渠道商选择
		etCustomer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.etDate: //日期
			MyDialog.showDatePickerDialog(this, mDateSetListener, false).show();
			break;
		case R.id.etCustomer: //机构-客户
			// User type "1" opens the picker with type code "2"; every other user type uses code
			// "1".
			if ("1".equals(LoginActivity.mUserType)) { //分销商
				SelectCustomerUtils.selectCustomer(this, "2", RequestCode_Customer);
			} else { //其它用户角色查询维护商
				SelectCustomerUtils.selectCustomer(this, "1", RequestCode_Customer);
			}
			break;
		default:
			break;
		}
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Dismisses the progress dialog shown by query before handling any message code,
			// including codes not listed below.
			MyDialog.dismissProgressDialog();
			
			switch (msg.what) {
			// On success obj is a String array with the toast text at index 0 and the JSON list at
			// index 1.
			case 0: //成功
				String[] strs = (String[]) msg.obj;
				MyDialog.showToast(getBaseContext(), strs[0]);
				showData(strs[1]);
				break;
			case -1:
			case -2:
				// On codes -1 and -2 the list is emptied and the total reset to 0 before the
				// message at index 0 is shown.
				showData(null);
				strs = (String[]) msg.obj;
				MyDialog.showToast(getBaseContext(), strs[0]);
				break;
			case -9: //提示
				// Unlike the other codes, obj here is a plain String rather than an array.
				MyDialog.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}

			return false;
		}
	});
	
	/**
	 * 监听日期选择
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			// monthOfYear is zero-based, so 8 becomes "09"; the result is year-month text such as
			// YYYY-09, matching the default format.
			String month = String.format("%02d", monthOfYear + 1);
			String date = String.valueOf(year) + "-" + month;
			etDate.setText(date);
			query();
		}
	};
	
	//查询
	private void query() {
		//日期或客户不能都为空
		if (etDate.getText().toString().trim().equals("") && etCustomer.getText().toString().trim().equals("")) {
			MyDialog.showToast(this, getString(R.string.toast_choice_query_condition));
			return;
		}
		
		//查询提交参数
		Map<String, String> params = (new MapUtil()).addKeyValuePair("Username", getUserName())
				.addKeyValuePair("Password", getPassword())
				.addKeyValuePair("IMEI_number", getIMEI())
				.addKeyValuePair("fromDate", etDate.getText().toString())
				.addKeyValuePair("organId", mCustomerId)
				.build();
		//查询接口
		BaseRunnable runnable = new BaseRunnable(this, mHandler);
		runnable.setTargetUrl("queryBonusDetailAction.do");
		runnable.setParams(params);
		
		// The dialog stays up until mHandler receives a reply message.
		MyDialog.showProgressDialog(this, "", "正在查询数据，请稍候……");
		/* 启动线程 */
		ThreadUtils.getExecutorInstance().execute(runnable);
	}
	
	private void showData(String json) {
		
		int totalIntegral = 0;
		
		// Each inner map and list is cleared before the outer lists, leaving both outer lists
		// empty and any child maps still referenced emptied too.
		for (Map<String, Object> group : groupList) {
			group.clear();
		}
		groupList.clear();
		for (List<Map<String, Object>> list : childList) {
			list.clear();
		}
		childList.clear();
		
		// A null or empty reply leaves both lists empty and the total at 0.
		if (!StringHelper.isNullOrEmpty(json)) {
			
			JSONArray array = JSONHelper.getJSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject group = JSONHelper.getJSONObject(array, i);
				// Each array element is read twice, once for its group header and once for its
				// single child row, so both lists keep the same length and order.
				groupList.add(createGroupMap(group));
				
				//每个组只有一项子数据
				List<Map<String,Object>> list = new ArrayList<Map<String, Object>>(1);
				Map<String, Object> map = createChildMap(group);
				list.add(map);
				childList.add(list);
				
				// Adds the child's bonusPoint as an int; two elements with "10" and "5" give a
				// total of 15.
				totalIntegral += NumberHelper.toInt(map.get("integral"));
			}
		}
		
		tvTotalIntegral.setText(String.valueOf(totalIntegral));
		// Goes through the overridden notifyDataSetChanged, which also expands the new groups.
		adapter.notifyDataSetChanged();
	}
	
	private Map<String, Object> createGroupMap(JSONObject group) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("organName", JSONHelper.getString(group, "organName"));
		// The header's status text comes from bonusType.
		map.put("status", JSONHelper.getString(group, "bonusType"));
		return map;
	}
	
	private Map<String, Object> createChildMap(JSONObject group) {
		
		String time = JSONHelper.getString(group, "makeDate");
		if (!StringHelper.isNullOrEmpty(time)) {
			// Drops everything from the first dot on, so "12:30:45.0" becomes "12:30:45"; a dot at
			// index 0 is left in place because index must be positive.
			int index = time.indexOf(".");
			if (index > 0) {
				time = time.substring(0, index);
			}
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productName", JSONHelper.getString(group, "productName")); //产品名称
		// The "count" key holds the spec value, not a count.
		map.put("count", JSONHelper.getString(group, "spec")); //规格
		map.put("activeCount", JSONHelper.getString(group, "amount")); //当月有效数量
		map.put("integral", JSONHelper.getString(group, "bonusPoint")); //积分
		map.put("time", time); //最近一次出货时间
		
		return map;
	}
	
	/**
	 * Binds map keys to view ids by position: organName and status fill the header, and the five
	 * child keys fill the row views in the listed order.
	 */
	public class MyExpandableListAdapter extends SimpleExpandableListAdapter {
		
		public MyExpandableListAdapter(Context context, int groupLayout, int childLayout) {
			super(context, 
					groupList, 
					groupLayout,
		            new String[] { "organName", "status" },
		            new int[] { R.id.tvOrganName, R.id.tvStatus }, 
		            childList, 
		            childLayout,
		            new String[] { "productName", "count", "activeCount", "integral", "time"},
		            new int[] { R.id.tvProductName, R.id.tvCount, R.id.tvActiveCount, R.id.tvIntegral, R.id.tvTime });
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			
			for (int i = 0; i < getGroupCount(); i++) {
				// Expands every group after each refresh so all child rows are visible without
				// tapping.
				elData.expandGroup(i);
			}
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows never accept selection or clicks.
			return false;
		}
	}
}
