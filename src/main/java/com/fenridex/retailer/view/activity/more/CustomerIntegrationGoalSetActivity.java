/*
 * Lets the user set a yearly per-product target amount for one customer and submit it. On start,
 * defaultDate asks the server for the target year and falls back to the device's current year.
 * Choosing a customer through CustomerIntegrationGoalSetYinHeActivity loads every product row for
 * that customer and year. Choosing a product through GoodsChooserIntegrationActivity reloads and
 * keeps only the matching rows, and a result with RequestCode_position rewrites one row's amount.
 * The year text, mCustomerId and list are shared by all steps. Changing the year clears the
 * customer, product and rows, and submitting joins the rows into comma strings and resets the form
 * on success.
 */
package com.fenridex.retailer.view.activity.more;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.ChoorIntegrationGoalBean;
import com.lorritra.library.application.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerIntegrationGoalSetActivity extends AppBaseActivity {

	private TextView tv_reset, tv_submit;
	private EditText etDate, etCustomer, etStore;
	private ListView lvData;
	private GoodsIntegrationAdapter adapter;
	private List<ChoorIntegrationGoalBean> list = new ArrayList<ChoorIntegrationGoalBean>();
	/**
	 * These request codes tell the three kinds of result apart in onActivityResult; a result under
	 * RequestCode_position carries a row index and a new amount.
	 */
	public static final int RequestCode_Customer = 0;
	public static final int RequestCode_Goods = 6;
	public static final int RequestCode_position = 3;
	/**
	 * An empty string means no customer has been chosen yet; the value is sent as organId in both
	 * the query and the submit.
	 */
	private String mCustomerId = "";
	private String mCustomerName = "";
	private String mProductName = "";
	private String mSpec = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_customer_integration_goal_set);
	}

	@Override
	protected void initView() {
		setHeader("客户目标设置", true, 0, R.drawable.ic_left_arrow, false, 0, 0,
				null);
		etDate = editTextInit(R.id.etDate);
		etCustomer = editTextInit(R.id.etCustomer);
		etStore = editTextInit(R.id.etStore);
		lvData = listViewInit(R.id.lvData);
		tv_reset = textViewInit(R.id.tv_reset);
		tv_submit = textViewInit(R.id.tv_submit);
		defaultDate();
	}

	// 默认时间
	private void defaultDate() {
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());

		FinalHttp fh = new FinalHttp();

		fh.post("https://retail-portal.example/RTCI/phone/querySBobusTargetYearAction.do", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonobject = new JSONObject(t.toString());
					String returnMsg = jsonobject.getString("returnMsg");
					String returnCode = jsonobject.getString("returnCode");
					if ("0".equals(returnCode)) {
						JSONObject object = jsonobject
								.getJSONObject("returnData");
						// If the server returns a blank year, the field shows the four-digit year
						// from the device clock instead.
						if (object.getString("year") != null
								&& !"".equals(object.getString("year"))) {
							etDate.setText(object.getString("year"));
						} else {
							Date date = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy");
							String year = sdf.format(date);
							etDate.setText(year);
						}

					} else {
						MyDialog.showToast(getApplication(), returnMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyDialog.showToast(getApplication(), strMsg);
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	// 选择年份后重置客户和产品
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			etDate.setText(String.valueOf(year));
			etCustomer.setText("");
			etCustomer.setHint("请选择客户");
			etStore.setText("");
			etStore.setHint("请选择产品");
			mCustomerId = "";
			mCustomerName = "";
			mProductName = "";
			mSpec = "";
			// A non-empty list implies queryList has already built the adapter, because rows are
			// only added there just before the adapter is created, so notifyDataSetChanged is not
			// reached with a null adapter.
			if (list.size() != 0) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
		}
	};

	// 查询列表
	private void queryList(final String keyName, final String keyspec) {
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());

		// The customer id and year are read when the request is sent, so they must be set before
		// queryList runs.
		params.put("organId", mCustomerId);
		params.put("year", etDate.getText().toString());

		FinalHttp fh = new FinalHttp();

		fh.post("https://retail-portal.example/RTCI/phone/querySBobusTargetProductAction.do", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("TAG", t.toString());
				try {
					JSONObject jsonobject = new JSONObject(t.toString());
					String returnMsg = jsonobject.getString("returnMsg");
					String returnCode = jsonobject.getString("returnCode");
					if ("0".equals(returnCode)) {
						JSONArray jsonarray = jsonobject
								.getJSONArray("returnData");
						list.clear();
						Log.i("TAG", "keyName: " + keyName + "  "
								+ "keySpec: " + keyspec);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject object = (JSONObject) jsonarray.opt(i);
							ChoorIntegrationGoalBean Organbean = new ChoorIntegrationGoalBean();
							Organbean.setProductName(object
									.getString("productName"));
							Organbean.setSpec(object.getString("spec"));
							Organbean.setAmount(object.getString("amount"));
							Organbean.setCountUnit(object
									.getString("countUnit"));

							// The test is reversed, as a chosen key contains a row value: with
							// name "Milk 1L" chosen, a row named "Milk" passes. When both keys are
							// empty, the else branch adds every row. When only one key is empty,
							// only rows whose matching field is also empty pass.
							if (keyspec.contains(object.getString("spec"))
									&& keyName.contains(object
											.getString("productName"))) {
								list.add(Organbean);

							} else if ("".equals(keyspec) && "".equals(keyName)) {
								list.add(Organbean);
							}
						}
						adapter = new GoodsIntegrationAdapter(
								CustomerIntegrationGoalSetActivity.this, list);
						lvData.setAdapter(adapter);
					} else {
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

	// 设置提交
	private void setSubmit() {

		// Each row adds a leading comma, so rows "A" and "B" give ",A,B"; the three strings stay
		// aligned by index and each starts with a comma.
		String productNames = "";
		String specss = "";
		String amounts = "";

		for (int i = 0; i < list.size(); i++) {
			ChoorIntegrationGoalBean tempBean = list.get(i);
			productNames = productNames + "," + tempBean.getProductName();
			specss = specss + "," + tempBean.getSpec();
			amounts = amounts + "," + tempBean.getAmount();

		}
		Log.i("TAG", amounts);
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());

		// The submit sends whatever the list now holds, which is only the filtered rows if a
		// product was picked.
		params.put("organId", mCustomerId);
		params.put("year", etDate.getText().toString());
		params.put("productName", productNames);
		params.put("spec", specss);
		params.put("amount", amounts);

		FinalHttp fh = new FinalHttp();

		fh.post("https://retail-portal.example/RTCI/phone/addOrUpdSBobusTargetAction.do", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonobject = new JSONObject(t.toString());
					String returnMsg = jsonobject.getString("returnMsg");
					String returnCode = jsonobject.getString("returnCode");
					if ("0".equals(returnCode)) {
						// On success, reSet clears the list and form and fetches the default year
						// again.
						MyDialog.showToast(getApplication(), "设置成功");
						reSet();
					} else if ("1".equals(returnCode)) {
						MyDialog.showToast(getApplication(), returnMsg);
					} else {
						MyDialog.showToast(getApplication(), returnMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyDialog.showToast(getApplication(), strMsg);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etDate:
			DatePickerDialog setNewDialog = MyDialog.showYearDatePickerDialog(
					this, mDateSetListener);
			setNewDialog.show();
			break;
		case R.id.etCustomer:
			openActivityForResult(this,
					CustomerIntegrationGoalSetYinHeActivity.class,
					RequestCode_Customer);
			break;

		case R.id.etStore:
			// The product chooser needs the customer id and year, so it opens only after a
			// customer name is in the field.
			if (etCustomer.getText().toString().equals(null)
					|| "".equals(etCustomer.getText().toString())) {
				MyDialog.showToast(this.getApplication(), "请选择客户");
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("organId", mCustomerId);
				bundle.putString("year", etDate.getText().toString());
				openActivityForResult(this, GoodsChooserIntegrationActivity.class,
						RequestCode_Goods, bundle);
			}
			break;

		case R.id.tv_reset:
			reSet();
			break;

		case R.id.tv_submit:
			// Submitting requires a customer; an empty field shows a prompt instead.
			if (!"".equals(etCustomer.getText().toString())
					&& etCustomer.getText().toString().length() != 0) {
				setSubmit();
			} else {
				MyDialog.showToast(getApplication(), "请选择客户");
			}
			break;
		}
	}

	private void reSet() {
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// defaultDate is asynchronous, so the year field updates only when its response arrives,
		// after the lines below have run.
		defaultDate();
		etCustomer.setText("");
		etCustomer.setHint("请选择客户");
		etStore.setText("");
		etStore.setHint("请选择产品");
		mCustomerId = "";
		mCustomerName = "";
		mProductName = "";
		mSpec = "";
	}

	@Override
	protected void setListener() {
		etDate.setOnClickListener(this);
		etCustomer.setOnClickListener(this);
		etStore.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == RequestCode_Customer) {
			if (resultCode == RESULT_OK) {
				// The customer picker returns the id and name under the keys "productId" and
				// "productName", which are the keys onCustomerChoosed writes.
				mCustomerId = data.getStringExtra("productId");
				mCustomerName = data.getStringExtra("productName");
				etCustomer.setText(mCustomerName);
				// Empty keys make queryList keep every product row for the new customer.
				queryList("", "");
			}
		} else if (requestCode == RequestCode_Goods) {
			if (resultCode == RESULT_OK) {
				mProductName = data.getStringExtra("PRODUCT_NAME");
				mSpec = data.getStringExtra("PRODUCT_SPEC");
				etStore.setText(mProductName);
				queryList(mProductName, mSpec);
			}
		} else if (requestCode == RequestCode_position) {
			if (resultCode == RESULT_OK) {
				// The index falls back to 0 when the extra is missing; it must be a valid index
				// into list or get throws.
				int position = data.getIntExtra("mPosition", 0);
				String num = data.getStringExtra("num");

				// Only the in-memory row changes here; the new amount reaches the server on the
				// next submit.
				list.get(position).setAmount(num);
				adapter.notifyDataSetChanged();

			}
		} else {
			// Any other request code goes to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
