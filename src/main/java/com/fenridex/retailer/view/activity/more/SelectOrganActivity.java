/*
 * Lets the user pick an organisation: it fetches the list for the type given in the launching
 * intent, filters it by the search text on the device, and returns the tapped entry. Each change
 * to the search text sends a new request. A response is applied only if the search box still holds
 * the text it was requested for. The choice goes back to the caller through the launching intent
 * with RESULT_OK.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class SelectOrganActivity extends AppBaseActivity {
	/**
	 * Static, and set from the "type" extra in initView. The launching intent must carry extras,
	 * because getExtras() is dereferenced directly.
	 */
	public static String mtype;

	private EditText etSearch;
	private ListView lvCustomer;
	private Bundle mBundle;
	private OrganActionBeanAdapter adapter;
	private List<OrganActionBean> list = new ArrayList<OrganActionBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_customer_choose);
	}

	@Override
	protected void initView() {
		setHeader("选择客户", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		mBundle = this.getIntent().getExtras();
		mtype = mBundle.getString("type");
		etSearch = editTextInit(R.id.etSearch);
		lvCustomer = listViewInit(R.id.lvCustomer);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The server request carries no search text, so each keystroke refetches the full
				// list and then filters it here.
				queryList(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The empty string is contained in every string, so this first load keeps every row.
		queryList("");
		lvCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter shows, which is why the filtered
				// list is kept in this field.
				OrganActionBean organActionBean = list.get(position);
				String organName = organActionBean.getOrganName();
				String organId = organActionBean.getOrganId();
				onCustomerChoosed(organId, organName);
			}
		});
	}

	/**
	 * The id and name go back under the keys "productId" and "productName" on the launching
	 * intent, which is then finished with RESULT_OK.
	 */
	protected void onCustomerChoosed(String id, String name) {
		Intent data = getIntent();
		data.putExtra("productId", id);
		data.putExtra("productName", name);
		setResult(RESULT_OK, data);
		finish();
	}

	private void queryList(String txt) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("Username", MyApp.getSharedUserName());
		ajaxParams.put("Password", MyApp.getSharedPassword());
		ajaxParams.put("IMEI_number", getIMEI());
		ajaxParams.put("type", mtype);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("https://retail.example/RTCI/phone/queryOrganAction.do", ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				// Drops responses for outdated text. For example, after typing "a" then "ab", the
				// reply for "a" is ignored once the box reads "ab".
				if (!txt.equals(etSearch.getText().toString().trim()))
					return;
				try {
					JSONObject object = new JSONObject(obj.toString());
					String returnMsg = object.getString("returnMsg");
					if ("0".equals(object.getString("returnCode"))) {
						JSONArray returnData = object.getJSONArray("returnData");
						list.clear();
						for (int i = 0; i < returnData.length(); i++) {
							JSONObject obj1 = (JSONObject) returnData.opt(i);
							OrganActionBean bean = new OrganActionBean();
							bean.setOrganId(obj1.getString("organId"));
							bean.setOrganName(obj1.getString("organName"));
							bean.setOrganOaddr(obj1.getString("organOaddr"));
							bean.setOrganMobile(obj1.getString("organMobile"));
							bean.setOrganCode(obj1.getString("organCode"));
							// A row is kept when any of the four fields contains the text. The
							// match is case-sensitive and needs no position.
							if (bean.getOrganCode().contains(txt) || bean.getOrganMobile().contains(txt)
									|| bean.getOrganName().contains(txt) || bean.getOrganOaddr().contains(txt))
								list.add(bean);
						}
						adapter = new OrganActionBeanAdapter(SelectOrganActivity.this, list);
						lvCustomer.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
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

	@Override
	protected void setListener() {
		// onClick below is empty, so tapping the search box does nothing beyond the default focus
		// and typing.
		etSearch.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

	}

}
