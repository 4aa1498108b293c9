/*
 * Shows a customer list fetched from the server, filters it on the phone by the search text, and
 * returns the chosen customer to the screen that opened it. initView adds a text watcher that
 * reruns queryList on every edit, and it loads the unfiltered list once. Each queryList posts the
 * stored user name and password. Its callback rebuilds the shared list and a new adapter only when
 * the search field still holds the key that request was made for. Tapping a row puts that
 * customer's organ id, name and address into the result intent and finishes with RESULT_OK.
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
import com.fenridex.retailer.view.activity.entity.CustomerXiaJiBean;
import com.lorritra.library.application.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择客户（资料）
 *
 */
public class ChooserCustomerMesAcrivity extends AppBaseActivity {

	/**
	 * These three public keys name the extras the caller reads from the result intent in its
	 * onActivityResult.
	 */
	public static final String CUSTOMER_ORGANID = "CUSTOMER_ORGANID";
	public static final String CUSTOMER_ORGANNAME = "CUSTOMER_ORGANNAME";
	public static final String CUSTOMER_ORGANADDR = "CUSTOMER_ORGANADDR";
	private EditText etSearch;
	private ListView lv_customer;

	private ChooserCustomerMesAdapter adapter;

	/**
	 * Holds the rows now on screen; the item click indexes into it by position, so it must stay
	 * the same list the current adapter was built from.
	 */
	private List<CustomerXiaJiBean> list = new ArrayList<CustomerXiaJiBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_chooser_customer_xiaji);

	}

	@Override
	protected void initView() {
		setHeader("请选择客户", true, 0, R.drawable.ic_left_arrow, false, 0, 0,
				null);
		lv_customer = listViewInit(R.id.lv_customer);
		etSearch = editTextInit(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke starts its own request, so several may be in flight at once; the
				// key check in onSuccess drops the stale ones.
				queryList(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// An empty key keeps every row, since any string contains "".
		queryList("");
		// 点击选择Item事件
		lv_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomerXiaJiBean Organbean = list.get(position);
				String organId = Organbean.getOrganId();
				String organName = Organbean.getOrganName();
				String customeraddre = Organbean.getOrganOaddr();

				// The launching intent is reused as the result, so any extras it already carried
				// go back to the caller along with the three new ones.
				Intent intent = getIntent();
				intent.putExtra(CUSTOMER_ORGANID, organId);
				intent.putExtra(CUSTOMER_ORGANNAME, organName);
				intent.putExtra(CUSTOMER_ORGANADDR, customeraddre);
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}

	private void queryList(final String key) {
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());

		FinalHttp fh = new FinalHttp();

		// The search key is not sent, so the full customer list comes back each time and filtering
		// happens only in the callback.
		fh.post("https://retail-portal.example/RTCI/phone/queryCustomerAction.do", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Example: typing "ab" quickly starts requests for "a" and "ab"; if the "a"
				// response arrives last, it is dropped because the field now reads "ab", so the
				// list never shows results for older text.
				if (!key.equals(etSearch.getText().toString())) {
					return;
				}
				Log.i("TAG", t.toString());
				try {
					JSONObject jsonobject = new JSONObject(t.toString());
					String returnMsg = jsonobject.getString("returnMsg");
					String returnCode = jsonobject.getString("returnCode");
					if ("0".equals(returnCode)) {
						JSONArray jsonarray = jsonobject
								.getJSONArray("returnData");
						// The list is cleared only once the return code is "0", so an error
						// response leaves the previous rows on screen.
						list.clear();
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject object = (JSONObject) jsonarray.opt(i);
							CustomerXiaJiBean Organbean = new CustomerXiaJiBean();
							Organbean.setOrganId(object.getString("organId"));
							Organbean.setOrganName(object
									.getString("organName"));
							Organbean.setOrganOaddr(object
									.getString("organOaddr"));

							// This is a case-sensitive substring match against name, address or
							// id; for example, key "12" keeps a row whose id is "A123".
							if (Organbean.getOrganName().contains(key)
									|| Organbean.getOrganOaddr().contains(key)
									|| Organbean.getOrganId().contains(key)) {
								list.add(Organbean);

							}
						}

						adapter = new ChooserCustomerMesAdapter(
								ChooserCustomerMesAcrivity.this, list);
						lv_customer.setAdapter(adapter);
					} else {
						// A non-zero code shows the server's message and leaves the list and
						// adapter unchanged.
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
