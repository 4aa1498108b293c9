/*
 * Lets the user pick a customer, loads that customer's details from the server, and submits edited
 * details back. Tapping the customer field opens a chooser; onActivityResult stores the chosen id,
 * name and address and calls customerDetails. That call fills the form, the related-organisation
 * list and CustomerType, and resets typeId. The type dialog only opens once CustomerType is set,
 * and it sets typeId. Submit runs updateMsg, which checks the fields in order, splits the region
 * text into province, city and area, and posts everything.
 */
package com.fenridex.retailer.view.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.CustomerMesBean;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.RegexHelper;
import com.lorritra.library.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMsgActivity extends AppBaseActivity {
	private Button btnSubmit;
	private EditText etUnitName, etRealName, etIdentity, etPhoneNum,
			etAddress,etDetailAddress;
	private AutoCompleteTextView tvOrganType;
	/**
	 * Activity reference used as the Context for the type dialog and its inflater.
	 */
	private Context context = this;
	
	/**
	 * Filled from the chooser's result extras; organId keys both server calls, and organName fills
	 * the unit-name field after the details load.
	 */
	private String organId = "";
	private String organName = "";
	private String organAddr = "";
	/**
	 * Request code sent with the chooser launch and matched again in onActivityResult.
	 */
	public static final int REQUEST_CUSTOMER_ORGANID = 100;
	private EditText et_customer;
	/**
	 * Type name from the last details query; while empty, tapping the type field opens no dialog.
	 */
	private String  CustomerType="";//客户类型
	
	private ListViewForScrollView lvTransfer;
	private CustomerMesAdpter adapter;
	/**
	 * Shared with the adapter built in customerDetails; it is cleared and refilled on each
	 * successful query.
	 */
	private List<CustomerMesBean> list = new ArrayList<CustomerMesBean>();
	/**
	 * Shown only after a customer has been chosen in onActivityResult.
	 */
	private View rlMain;
	/**
	 * Type code sent on update: null after each details load, and one of the dialog's fixed codes
	 * once an option is tapped.
	 */
	private String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_customer_message);
	}

	@Override
	protected void initView() {
		setHeader("客户信息", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		et_customer = editTextInit(R.id.et_customer);//客户名称
		rlMain=findViewById(R.id.rlMain);
		tvOrganType = (AutoCompleteTextView) findViewById(R.id.tvOrganType);//单位类型
		btnSubmit = buttonInit(R.id.btnSubmit);
		etUnitName = editTextInit(R.id.etUnitName);//单位名称
		etRealName = editTextInit(R.id.etRealName);//真实姓名
		etIdentity = editTextInit(R.id.etIdentity);//身份证号
		etPhoneNum = editTextInit(R.id.etPhoneNum);//电话号码
		etAddress = editTextInit(R.id.etAddress);//地址
		etDetailAddress=editTextInit(R.id.etDetailAddress);//详细地址
		lvTransfer = (ListViewForScrollView) findViewById(R.id.lvTransfer);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_customer:
			// The chooser's result comes back through onActivityResult with
			// REQUEST_CUSTOMER_ORGANID.
			openActivityForResult(CustomerMsgActivity.this, ChooserCustomerMesAcrivity.class, REQUEST_CUSTOMER_ORGANID);
			break;
		case R.id.btnSubmit:		
			// With no type and no customer, the click only shows a toast. With a type present,
			// updateMsg does the full validation.
			if (StringHelper.isNullOrEmpty(tvOrganType.getText().toString())) {
				if("".equals(et_customer.getText().toString()) || et_customer.getText().toString().length()==0){
					MyDialog.showToast(getApplication(), "客户不能为空");
				}
			}
			else {
				updateMsg();
			}
			
			break;
		case R.id.tvOrganType:	
			// CustomerType is set only by a successful details query, so the dialog needs a loaded
			// customer first.
			if(!"".equals(CustomerType)){
				dialogCustomerType(CustomerType);
			}			
			break;
		}
		
		
	}
	
	/**
	 * 修改客户信息
	 */	
	private void updateMsg() {
		// Checks run in the order type, unit name, real name, phone present, phone format, region,
		// detail address. The first one that fails shows its hint and stops the submit.
		if (StringHelper.isNullOrEmpty(tvOrganType.getText().toString())) {				
			MyDialog.showToast(this, "请选择客户类型");
			return;
		}
		String unitName = etUnitName.getText().toString().trim();
		if (StringHelper.isNullOrEmpty(unitName)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_unit_name));
			return;
		}
		String realName = etRealName.getText().toString().trim();
		if (StringHelper.isNullOrEmpty(realName)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_real_name));
			return;
		}
		
		String phoneNum = etPhoneNum.getText().toString().trim();
		if (StringHelper.isNullOrEmpty(phoneNum)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_phonenum));
			return;
		}
		
		if (!RegexHelper.isMobileValid2(phoneNum)) {
			MyDialog.showToast(this, getStringById(R.string.toast_invalid_mobile));
			return;
		}
		String address = etAddress.getText().toString().trim();
		if (StringHelper.isNullOrEmpty(address)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_address));
			return;
		}
		// The region is shown and typed as "province-city-area", the form customerDetails writes.
		String[] region = address.split("-");
		// For example, "A-B-C" gives province A, city B and area C, while "A" alone leaves city
		// and area null. String.split drops trailing empty parts, so "A-" also gives only A.
		province = region[0];
		city = region.length > 1 ? region[1] : null;
		area = region.length > 2 ? region[2] : null;
		
		String detailAddress = etDetailAddress.getText().toString().trim();
		if (StringHelper.isNullOrEmpty(detailAddress)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_detail_address));
			return;
		}
	
		// The request carries the stored login, the device IMEI, the region parts, the form values
		// and typeId. The ID-number field is shown but not sent.
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());
		params.put("IMEI_number", getIMEI());
		params.put("organId", organId);
		params.put("province", province);
		params.put("city", city);
		params.put("area", area);
		params.put("organName", unitName);
		params.put("name", realName);
		params.put("mobile", phoneNum);
		// The server's "address" field gets the detail address; the region travels separately in
		// province, city and area.
		params.put("address",  detailAddress);
		params.put("typeId",  typeId);
		
		FinalHttp fh=new FinalHttp();
		String url = "https://retail-portal.example/RTCI/phone/updOrganAction.do";
		// The post is asynchronous; the callbacks run later and either close the screen or show a
		// toast.
		fh.post(url, params, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject json=new JSONObject(t.toString());
					String returnMsg = json.getString("returnMsg");
					// Only returnCode "0" counts as success and closes the activity; any other
					// code shows the server's returnMsg.
					if ("0".equals(json.getString("returnCode"))) {					
						MyDialog.showToast(getApplication(), "更新成功");
						finish();
					}else{					
						MyDialog.showToast(getApplication(), returnMsg);						
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks a key read with getString, ends here
					// with no toast shown.
					e.printStackTrace();
				}
			}
			
			
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				MyDialog.showToast(getApplication(), strMsg);
			}
			
		});
		
		
	}
	
	/**
	 * 客户详情
	 * 
	 */
	private void customerDetails(String organId){
		// Posts the stored login and organId. On success it fills the form, rebuilds the
		// related-organisation list and records the type name.
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());
		params.put("organId", organId);
		
	FinalHttp fh=new FinalHttp();
	String url = "https://retail-portal.example/RTCI/phone/queryCustomerDetailAction.do";
	fh.post(url, params, new AjaxCallBack<Object>() {
		
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			try {
				JSONObject json=new JSONObject(t.toString());
				String returnMsg = json.getString("returnMsg");
				if ("0".equals(json.getString("returnCode"))) {
				JSONObject queryData=json.getJSONObject("returnData");				
			
				CustomerType=queryData.getString("typeName");
				// A loaded customer carries no type code, so submitting without reopening the
				// dialog sends a null typeId.
				typeId = null;
				tvOrganType.setText(queryData.getString("typeName"));
				// The unit name comes from the chooser's result, not from this reply.
				etUnitName.setText(organName);
				etRealName.setText(queryData.getString("name"));
				etIdentity.setText(queryData.getString("idCard"));
				etPhoneNum.setText(queryData.getString("mobile"));
				etDetailAddress.setText(queryData.getString("address"));	
				
				String strProvinceName = queryData.getString("provinceName");
				String strCityName = queryData.getString("cityName");
				String strAreasName = queryData.getString("areasName");
				// Builds the region text in the form updateMsg splits. An empty province gives "".
				// An empty area gives "P-C". City and area both present give "P-C-A". An area with
				// no city leaves just the province name.
				if (StringHelper.isNullOrEmpty(strProvinceName)) {
					strProvinceName = "";
				} else if (StringHelper.isNullOrEmpty(strAreasName)) {
					strProvinceName = strProvinceName + "-" + strCityName;
				} else if (!StringHelper.isNullOrEmpty(strCityName)) {
					strProvinceName = strProvinceName + "-" + strCityName
							+ "-" + strAreasName;
				}
				etAddress.setText(strProvinceName);			
				
				JSONArray details=queryData.getJSONArray("details");
				// Clearing first keeps rows from an earlier customer out of the list.
				list.clear();
				for (int i = 0; i <details.length(); i++) {
					CustomerMesBean bean=new CustomerMesBean();
					JSONObject viewdetails=details.getJSONObject(i);
					bean.setOppOaddr(viewdetails.getString("oppOaddr"));
					bean.setOppOrganName(viewdetails.getString("oppOrganName"));
					bean.setOppOrganId(viewdetails.getString("oppOrganId"));
					list.add(bean);
				}
				// A new adapter is built over the same list on each load.
				adapter=new CustomerMesAdpter(CustomerMsgActivity.this,list);
				lvTransfer.setAdapter(adapter);
				
				}
				else{
					MyDialog.showToast(getApplication(), returnMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			MyDialog.showToast(getApplication(), strMsg);
		}
		
	});
		
	}
	
   /**
    * Shows each related organisation as its name plus an address line prefixed with the address
    * label.
    */
   class  CustomerMesAdpter extends BaseAdapter  {
	   public class ViewHolder {
			public TextView tvName, tvAddress;
			public LinearLayout ll0;
		}
	   private Context context;
	   private LayoutInflater inflater;//类似于一个加载布局的工具
	   private List<CustomerMesBean> list;
		public CustomerMesAdpter(Context context, List<CustomerMesBean> list) {		
		   this.context = context;
			inflater = LayoutInflater.from(context);
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			CustomerMesBean bean=list.get(position);
			// A new row is inflated only when there is no recycled view; recycled rows take their
			// holder back from the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_query_transfer_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName=(TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
				viewHolder.ll0=(LinearLayout) convertView.findViewById(R.id.ll0);
					convertView.setTag(viewHolder);				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
	      //绑定数据
			viewHolder.tvName.setText(bean.getOppOrganName());
			viewHolder.tvAddress.setText("地址："+bean.getOppOaddr());
			return convertView;
		}
		
		
		
	  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the chooser request is used; any other result leaves the form
		// as it is.
		if (requestCode == REQUEST_CUSTOMER_ORGANID && resultCode == Activity.RESULT_OK) {
			rlMain.setVisibility(View.VISIBLE);
			organId = data.getStringExtra("CUSTOMER_ORGANID");//客户ID
			organName = data.getStringExtra("CUSTOMER_ORGANNAME");//客户名字
			organAddr = data.getStringExtra("CUSTOMER_ORGANADDR");//客户地址
			customerDetails(organId);//通过客户ID进行详情查询
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setListener() {
		// All four views route their clicks to onClick in this activity.
		et_customer.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		etAddress.setOnClickListener(this);
		tvOrganType.setOnClickListener(this);
	}
	
	/**
	 * Shows four fixed type options. Tapping one copies its label into the type field, sets its
	 * typeId code and closes the dialog.
	 */
	private void dialogCustomerType(String headImagePath) {
		final Dialog uploadDialog = new Dialog(context, R.style.Son_dialog);
		LayoutInflater factory = ((Activity) context).getLayoutInflater();
		View view = factory.inflate(R.layout.dialog_customer_type, null);
		final TextView tvt1 = (TextView) view.findViewById(R.id.tvt1);
		final TextView tvt2 = (TextView) view.findViewById(R.id.tvt2);
		final TextView tvt3 = (TextView) view.findViewById(R.id.tvt3);
		final TextView tvt4 = (TextView) view.findViewById(R.id.tvt4);
		
		tvt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvOrganType.setText(tvt1.getText().toString());
				// Each option maps to its own fixed code, from 3 to 6 in the order tvt1 to tvt4.
				typeId="3";
				uploadDialog.dismiss();
			}
		});
		tvt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvOrganType.setText(tvt2.getText().toString());
				typeId="4";
				uploadDialog.dismiss();
			}
		});

		tvt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvOrganType.setText(tvt3.getText().toString());
				typeId="5";
				uploadDialog.dismiss();
			}
		});
		
		tvt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvOrganType.setText(tvt4.getText().toString());
				typeId="6";
				uploadDialog.dismiss();
			}
		});
		
		
		uploadDialog.setContentView(view);
		// Dismissing the dialog by tapping outside it or pressing back leaves both the type text
		// and typeId unchanged.
		uploadDialog.setCanceledOnTouchOutside(true);
		uploadDialog.setCancelable(true);
		uploadDialog.show();
	}
	
	/**
	 * Written by updateMsg from the split region text just before they are posted.
	 */
	String province = null;
	String city = null;
	String area = null;

}
