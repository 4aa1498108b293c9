/*
 * Lists per-organ rebate confirmation entries for the year passed in the launching extras and
 * filters them with the search box. Each text change posts a fresh request through FinalHttp. The
 * reply is parsed, filtered on organ name or target point, and bound to a new IntegralAdapter.
 */
package com.fenridex.retailer.view.activity.integral;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.IntegralBean;
import com.lorritra.library.application.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralQueryListActivity extends AppBaseActivity {
	private ListView lv_data;
	private List<IntegralBean> list = new ArrayList<IntegralBean>();
	private IntegralAdapter adapter;
	private EditText etSearch;
	private Bundle bundle;

	/**
	 * Static, so the year read from the extras is shared by every instance and outlives the
	 * activity; each getList call reads it.
	 */
	public static String year="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_integral_list);
	}

	@Override
	protected void initView() {
		setHeader("积分查看", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		bundle = getIntent().getExtras();
		// Reads the "year" extra that IntegralQueryActivity puts in the bundle when its
		// last-integral row is tapped.
		year=bundle.getString("year");
		lv_data = listViewInit(R.id.lv_data);
		etSearch = editTextInit(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {
				// Every keystroke sends a new request with the current text as the filter key; the
				// key is applied to the reply locally and is not sent to the server.
				getList(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
										  int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// An empty key loads the whole list once on open.
		getList("");
	}

	@Override
	protected void setListener() {
		etSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	private void getList(final String key) {
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());
		params.put("year", year);
		params.put("organId", "");
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("https://retail.example/RTCI/phone/queryBonusConfirmAction.do", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Drops a reply whose key no longer matches the box. For example, typing "a" then
				// "ab" makes the "a" reply arrive stale, and only the "ab" reply fills the list.
				if (!key.equals(etSearch.getText().toString())) return;
				Log.i("TAG", t.toString());
				try {
					JSONObject object = new JSONObject(t.toString());
					String returnMsg = object.getString("returnMsg");
					if ("0".equals(object.getString("returnCode"))) {
						JSONArray array = object.getJSONArray("returnData");
						// Cleared only on returnCode "0"; any other code keeps the previous rows
						// and shows returnMsg.
						list.clear();
						for (int i = 0; i < array.length(); i++) {
							IntegralBean mIntegralBean = new IntegralBean();
							JSONObject j = (JSONObject) array.opt(i);
							// getString throws JSONException for a missing field; the catch below
							// then logs it and the adapter is not replaced.
							mIntegralBean.setOrganId(j.getString("organId"));
							mIntegralBean.setOrganName(j.getString("organName"));
							mIntegralBean.setIsSupported(j.getString("isSupported"));
							mIntegralBean.setIsConfirmed(j.getString("isConfirmed"));
							mIntegralBean.setRebate(j.getString("rebate"));
							mIntegralBean.setRebateRate(j.getString("rebateRate"));
							mIntegralBean.setTargetPoint(j.getString("targetPoint"));
							mIntegralBean.setIsReached(j.getString("isReached"));
							mIntegralBean.setCurPoint(j.getString("curPoint"));
							// An empty key keeps every entry; otherwise an entry stays when its
							// organ name or target point contains the key as a case-sensitive
							// substring.
							if ("".equals(key) || j.getString("organName").contains(key) || j.getString("targetPoint").contains(key)) {
								list.add(mIntegralBean);
							}
						}
						// A new adapter is built on every successful reply instead of notifying
						// the old one.
						adapter = new IntegralAdapter(IntegralQueryListActivity.this, list, lv_data);
						lv_data.setAdapter(adapter);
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
				// A request failure shows the library's error text as a toast and leaves the list
				// as it was.
				MyDialog.showToast(getApplication(), strMsg);
			}
		});
	}
}
