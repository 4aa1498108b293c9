/*
 * Lets the user pick a product from a list fetched from the server and filtered by the text typed
 * in the search box, then returns the chosen product's name and id to the caller as an activity
 * result. Every text change calls queryList, which posts the stored credentials to the
 * product-name endpoint. The success callback rebuilds the shared list with the names that contain
 * the query and sets a new adapter on it. A row click reads that same list by position, puts the
 * id on the launching intent, and onProductChoosed adds the name and finishes with RESULT_OK.
 */
package com.fenridex.retailer.view.activity.receiving;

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
import com.fenridex.retailer.view.activity.entity.ChooerShippingagencyEntity;
import com.lorritra.library.application.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooerShippingagencyActivity extends AppBaseActivity {

	private ListView lv_shippingagency;
	private ChooerShippingagencyAdapter shippingagencyAdapter;
	private EditText etSearch;
	/**
	 * Holds the entries currently shown, so a clicked row's position indexes straight into it; it
	 * reflects the last response that was accepted.
	 */
	private List<ChooerShippingagencyEntity> list = new ArrayList<ChooerShippingagencyEntity>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_shipping_agency);
	}

	@Override
	protected void initView() {
		setHeader("选择产品", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		lv_shippingagency = listViewInit(R.id.lv_shippingagency);
		etSearch = editTextInit(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				queryList(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Loads the full list at start, because every name contains the empty string.
		queryList("");

		lv_shippingagency.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = list.get(position).getName();
				// The id goes on the launching intent here, and onProductChoosed adds the name to
				// that same intent, so the caller receives both extras together.
				getIntent().putExtra(DATA_PRODUCT_ID, list.get(position).getId());
				onProductChoosed(name);
			}

		});
	}

	public static final String DATA_PRODUCT_NAME = "DATA_PRODUCT_NAME";
	public static final String DATA_PRODUCT_ID = "DATA_PRODUCT_ID";

	/**
	 * Returns the chosen name (its id is already on the intent) by adding it to the launching
	 * intent and passing that intent back with RESULT_OK.
	 */
	protected void onProductChoosed(String name) {
		Intent intent = getIntent();
		intent.putExtra(DATA_PRODUCT_NAME, name);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Each call fetches the whole product list and filters it on the client by substring;
	 * matchName is final because the callback compares against it.
	 */
	private void queryList(final String matchName) {
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());
		FinalHttp fh = new FinalHttp();
		fh.post("https://retail.example/RTCI/phone/queryProductNameAction.do", params, new AjaxCallBack<Object>() {
			public void onSuccess(Object arg0) {
				super.onSuccess(arg0);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0.toString());
					String msg = jsonObject.getString("returnMsg");
					if ("0".equals(jsonObject.getString("returnCode"))) {
						// Drops stale replies: if the field text changed after this request was
						// sent, the result is ignored. For example, if "ab" and then "abc" are
						// requested and the "ab" reply arrives last, it cannot overwrite the "abc"
						// results.
						if (!matchName.equals(etSearch.getText().toString()))
							return;
						JSONArray data = jsonObject.getJSONArray("returnData");
						// The list is cleared only after the code and staleness checks pass, so a
						// rejected reply leaves the previous rows on screen.
						list.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject j = (JSONObject) data.opt(i);
							ChooerShippingagencyEntity entiry = new ChooerShippingagencyEntity();
							// A missing key throws JSONException, which ends the loop before the
							// adapter is replaced.
							entiry.setId(j.getString("productId"));
							entiry.setName(j.getString("productName"));
							// The match is case-sensitive, and it can fall anywhere in the name.
							if (entiry.getName().contains(matchName))
								list.add(entiry);
						}
						// A new adapter is built for every accepted reply rather than notifying
						// the old one.
						shippingagencyAdapter = new ChooerShippingagencyAdapter(ChooerShippingagencyActivity.this, list);
						lv_shippingagency.setAdapter(shippingagencyAdapter);
					} else
						MyDialog.showToast(getApplication(), msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On a network failure the list stays as it was, and only the library's message is
				// shown.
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
	}

}
