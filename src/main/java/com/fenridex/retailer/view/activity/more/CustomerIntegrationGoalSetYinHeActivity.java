/*
 * Lists customers from the organ query, sending the device IMEI and a fixed type value along with
 * the stored credentials. It keeps only rows flagged as key retailers whose id, mobile, name or
 * address contains the search text, and it returns the chosen customer's id and name. As in the
 * other choosers, a text watcher reruns queryList on every edit, and each callback drops its
 * response if the search text has since changed. A tapped row goes to onCustomerChoosed, which
 * returns it under the keys CustomerIntegrationGoalSetActivity reads.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.OrganActionBean;
import com.lorritra.library.application.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerIntegrationGoalSetYinHeActivity extends AppBaseActivity {
	
	/**
	 * Holds the rows on screen; the item click indexes into it by position, so it must match the
	 * adapter's list.
	 */
	private List<OrganActionBean> list = new ArrayList<OrganActionBean>();
	private EditText etSearch;
	private ListView lvCustomer;
	private YinHeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_customer_choose);
	}

	@Override
	protected void initView() {
		setHeader("选择收货客户", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		etSearch = editTextInit(R.id.etSearch);
		lvCustomer = listViewInit(R.id.lvCustomer);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit starts a separate request; the key check in onSuccess discards
				// responses for older text.
				queryList(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// The first load uses an empty key, which matches every key-retailer row.
		queryList("");
		
		//点击选择Item事件
		lvCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrganActionBean Organbean = list.get(position);
				String organName = Organbean.getOrganName();
				String organId = Organbean.getOrganId();
				onCustomerChoosed(organId, organName);
			}

		});
	}
	
	/**
	 * The customer id and name go back under "productId" and "productName"; a caller must read
	 * those exact keys, as CustomerIntegrationGoalSetActivity.onActivityResult does.
	 */
	protected void onCustomerChoosed(String organId, String organName) {
		Intent intent = getIntent();
		intent.putExtra("productId", organId);
		intent.putExtra("productName", organName);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void queryList(final String key) {
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());
		params.put("IMEI_number", getIMEI());
		params.put("type", "2");

		FinalHttp fh = new FinalHttp();

		fh.post("https://retail-portal.example/RTCI/phone/queryOrganAction.do", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Example: requests for "1" and "13" may finish in either order; whichever one no
				// longer matches the field is dropped, so the list reflects the current text.
				if (!key.equals(etSearch.getText().toString())) return;
				Log.i("TAG", t.toString());
				try {
					JSONObject jsonobject = new JSONObject(t.toString());
					String returnMsg = jsonobject.getString("returnMsg");
					String returnCode = jsonobject.getString("returnCode");
					if ("0".equals(returnCode)) {
						JSONArray jsonarray = jsonobject.getJSONArray("returnData");
						// The list is cleared only after a "0" code, so error responses keep the
						// old rows.
						list.clear();
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject object = (JSONObject) jsonarray.opt(i);
							OrganActionBean Organbean = new OrganActionBean();
							Organbean.setOrganId(object.getString("organId"));
							Organbean.setOrganName(object.getString("organName"));
							Organbean.setOrganOaddr(object.getString("organOaddr"));
							Organbean.setOrganMobile(object.getString("organMobile"));
							// Rows whose isKeyRetailer is not "1" never appear, whatever the
							// search text.
							if("1".equals(object.getString("isKeyRetailer"))){
								// This is a case-sensitive substring match; key "138" keeps a row
								// whose mobile contains "138" even if its name does not.
								if (Organbean.getOrganId().contains(key)
										|| Organbean.getOrganMobile().contains(key)
										|| Organbean.getOrganName().contains(key)
										|| Organbean.getOrganOaddr().contains(key)) {
									list.add(Organbean);
								}
							}
						}
						adapter = new YinHeAdapter(CustomerIntegrationGoalSetYinHeActivity.this, list);
						lvCustomer.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						// A non-zero code shows the server's message and leaves the current list
						// as it is.
						MyDialog.showToast(getApplication(), returnMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				MyDialog.showToast(getApplication(), strMsg);
			}
		});
	}

	@Override
	protected void setListener() {
		etSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

}
