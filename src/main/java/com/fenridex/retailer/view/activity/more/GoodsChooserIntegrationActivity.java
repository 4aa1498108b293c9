/*
 * Lets the user tick products from a server list for one organisation and year and hands the
 * ticked names and specs back to the caller. queryList posts organId and year with the stored
 * credentials, keeps the rows whose product name or spec contains the search text, and rebuilds
 * the inner adapter, which resets the check map. Ticking a row appends its name and spec to the
 * static mProductName and mSpec strings, and unticking removes one matching pair through
 * removeEntry. tvSure returns both strings as result extras and finishes; tvBack finishes without
 * setting a result.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.ChoorIntegrationGoalBean;
import com.lorritra.library.application.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsChooserIntegrationActivity extends AppBaseActivity {
    /**
     * Result extra keys for the chosen names and specs, read by the caller.
     */
    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    public static final String PRODUCT_SPEC = "PRODUCT_SPEC";
    private ListView lv_shippingagency;
    private EditText etSearch;
    private List<ChoorIntegrationGoalBean> list = new ArrayList<>();
    private GoodsChooserIntegrationAdapter adapter;
    private TextView tvBack,tvSure;
    /**
     * Static, so the value is shared by every instance and outlives this one; each entry ends with
     * a comma and lines up by index with the entry in mProductName.
     */
    public static String mSpec = "";
    public static String mProductName = "";
    private Bundle mBundle;
    /**
     * Both are read from the extras in initView and sent unchanged with every request.
     */
    private String organId = "";
    private String year = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_shipping_agency2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvSure:
                Log.i("TAG","spec sure:  "+mSpec);
                Log.i("TAG","spec sure:  "+mProductName);
                // Both strings are returned as they stand, trailing commas included; with nothing
                // ticked they are empty.
                onProductChoosed(mProductName, mSpec);
                break;
        }
    }

    @Override
    protected void initView() {
        mBundle = getIntent().getExtras();
        // getExtras returns null without extras, so the caller has to supply organId and year in a
        // bundle.
        organId = mBundle.getString("organId");
        year = mBundle.getString("year");
        lv_shippingagency = listViewInit(R.id.lv_shippingagency);
        etSearch = editTextInit(R.id.etSearch);
        tvBack = textViewInit(R.id.tvBack);
        tvSure = textViewInit(R.id.tvSure);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends a full request and filters the reply locally. Only a
                // reply for the current search text decides the list.
                queryList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // An empty search matches every row, since String.contains("") is true, so the first load
        // lists everything.
        queryList("");
        lv_shippingagency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChoorIntegrationGoalBean coup = list.get(position);
                coup.getProductName();
                coup.getSpec();
            }
        });
    }
    protected void onProductChoosed(String productName, String spec) {
        // The launching intent is reused as the result, so its original extras such as organId and
        // year go back along with the two new ones.
        final Intent intent = getIntent();
        intent.putExtra(PRODUCT_NAME, productName);
        intent.putExtra(PRODUCT_SPEC, spec);
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing only until the list has loaded, so a selection survives a pause.
        if (adapter == null) {
            mSpec = "";
            mProductName = "";
        }
    }

    private void removeEntry(String productName, String spec) {
        // Splitting with limit -1 keeps the empty piece after the last comma, so "A,B," gives
        // ["A","B",""] and the loop stops one short to skip it. Removing ("A","x") from "A,B," and
        // "x,y," rebuilds "B," and "y,"; a later duplicate of the same pair stays.
        String[] names = mProductName.split(",", -1);
        String[] specs = mSpec.split(",", -1);
        StringBuilder n = new StringBuilder();
        StringBuilder s = new StringBuilder();
        boolean removed = false;
        // The bound uses both lengths, so if the strings ever hold different entry counts the
        // extra entries of the longer one are dropped.
        for (int i = 0; i < names.length - 1 && i < specs.length - 1; i++) {
            if (!removed && names[i].equals(productName) && specs[i].equals(spec)) {
                removed = true;
                continue;
            }
            n.append(names[i]).append(',');
            s.append(specs[i]).append(',');
        }
        mProductName = n.toString();
        mSpec = s.toString();
    }

    /**
     * str is final so the callback can compare it with the field text when the reply arrives.
     */
    private void queryList(final String str){
        AjaxParams params = new AjaxParams();
        params.put("Username", MyApp.getSharedUserName());
        params.put("Password", MyApp.getSharedPassword());
        params.put("organId", organId);
        params.put("year", year);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post("https://retailer.example/RTCI/phone/querySBobusTargetProductAction.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // A stale reply returns here before logging or parsing, so it shows no toast and
                // leaves the list alone.
                if (!str.equals(etSearch.getText().toString())) return;
                Log.i("TAG",o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    String returnMsg = jsonObject.getString("returnMsg");
                    if("0".equals(jsonObject.getString("returnCode"))){
                        //查询成功
                        JSONArray jsonArray = jsonObject.getJSONArray("returnData");
                        // The same list instance is reused across replies and refilled only with
                        // rows that pass the filter.
                        list.clear();
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = (JSONObject) jsonArray.opt(i);
                            ChoorIntegrationGoalBean choorIntegrationGoalBean = new ChoorIntegrationGoalBean();
                            choorIntegrationGoalBean.setProductName(jsonObject1.getString("productName"));
                            choorIntegrationGoalBean.setSpec(jsonObject1.getString("spec"));
                            choorIntegrationGoalBean.setAmount(jsonObject1.getString("amount"));
                            choorIntegrationGoalBean.setCountUnit(jsonObject1.getString("countUnit"));
                            // contains is case-sensitive and matches any substring, so "ml" keeps
                            // a row with spec "500ml" while "ML" does not.
                            if (choorIntegrationGoalBean.getProductName().contains(str)||choorIntegrationGoalBean.getSpec().contains(str)){
                                list.add(choorIntegrationGoalBean);
                            }
                        }
                        // Building a new adapter resets every checkbox to unchecked. The
                        // accumulated mSpec and mProductName strings are cleared with it.
                        mSpec = "";
                        mProductName = "";
                        adapter =new GoodsChooserIntegrationAdapter( GoodsChooserIntegrationActivity.this,list);
                        lv_shippingagency.setAdapter(adapter);
                    }else {
                        MyDialog.showToast(getApplication(),returnMsg);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; no toast is shown and no new adapter is
                    // built.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The library's error text is shown as is.
                MyDialog.showToast(getApplication(), strMsg);
            }
        });
    }
    /**
     * Tick state keyed by row position in the filtered list, replaced by each new adapter, so a
     * position refers to a different product once the search text changes.
     */
    public Map<Integer,Boolean> checkedMap ;
    @Override
    protected void setListener() {
        etSearch.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    class GoodsChooserIntegrationAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<ChoorIntegrationGoalBean> list;

        public GoodsChooserIntegrationAdapter(Context context, List<ChoorIntegrationGoalBean> list) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            // Every position starts unticked, matching the strings cleared just before the adapter
            // is built.
            checkedMap = new HashMap<>();
            for(int i = 0; i < list.size(); i++) {
                checkedMap.put(i, false);
            }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ChoorIntegrationGoalBean coup = list.get(position);
            ViewHolder holder;
            if (convertView ==null){
                convertView =inflater.inflate(R.layout.activity_shipping_agency_item2, null);
                holder= new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
                holder.isChecked = (CheckBox) convertView.findViewById(R.id.isChecked);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText("产品名："+coup.getProductName());
            holder.tv_spec.setText("规格："+coup.getSpec());
            // The listener is replaced before setChecked below, so restoring a recycled row's
            // state fires this row's listener, and the early return inside it keeps that restore
            // from adding or removing entries.
            holder.isChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // checkedMap is filled for every position in the constructor, so a lookup for
                    // a position of this list finds a value.
                    if (checkedMap.get(position) == isChecked) return;
                    checkedMap.put(position, isChecked);
                    if(isChecked){
                        // Entries get a trailing comma: ticking "A"/"x" then "B"/"y" gives
                        // mProductName "A,B," and mSpec "x,y,".
                        mSpec +=  coup.getSpec() + ",";
                        mProductName +=  coup.getProductName() + ",";
                    }else {
                        // The first entry whose name and spec both match is removed from both
                        // strings, so the two lists stay paired.
                        removeEntry(coup.getProductName(), coup.getSpec());
                    }
                }
            });
            //设置checkbox状态
            holder.isChecked.setChecked(checkedMap.get(position));


            return convertView;
        }
        public class ViewHolder{
            public TextView tv_name,tv_spec;
            public CheckBox isChecked;
        }
    }
}
