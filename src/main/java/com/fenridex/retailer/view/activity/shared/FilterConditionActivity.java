/*
 * Picker screen that lists either organs or products for the current user, narrows the list as the
 * user types, and hands the tapped entry back through setResult. initView reads the request type
 * from the launching intent's extras, loads the matching rows through OrganService or
 * ProductService, and flattens each one into a map under KEY_IDNO and KEY_NAME. mDataList keeps
 * every loaded row, while mTempDataList holds the visible subset. The adapter renders
 * mTempDataList, the text watcher rebuilds it from mDataList, and the click handler reads the
 * chosen row from it by position.
 */
package com.fenridex.retailer.view.activity.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.database.service.OrganService;
import com.fenridex.retailer.database.service.ProductService;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 过滤条件, 公返回选择的值
 */
public class FilterConditionActivity extends AppBaseActivity {

    /**
     * Extra keys: REQUEST_CODE_TYPE is read from the launching intent, and the other four name the
     * extras placed in the result intent, two for each request type.
     */
    public final static String REQUEST_CODE_TYPE = "request_code_type";
    public final static String ORGAN_ID = "organ_id";
    public final static String ORGAN_NAME = "organ_name";
    public final static String PRODUCT_NO = "product_no";
    public final static String PRODUCT_NAME = "product_name";

    /**
     * These are compared in string form, so the caller must pass REQUEST_CODE_TYPE as the String
     * "0" for organs or "1" for products. Any other value matches neither branch and leaves the
     * list empty.
     */
    public final static int REQUEST_CODE_ORGAN = 0;
    public final static int REQUEST_CODE_PRODUCT = 1;
    private String mRequestCodeType = "";

    private EditText etFilter;
    private ListView lvData;
    private MyAdapter mAdapter;
    /**
     * Holds every row loaded in initView and is never filtered, so each filter pass copies from
     * it.
     */
    private List<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();
    /**
     * Holds the visible rows and is given to the adapter, then refiltered in place rather than
     * replaced. Item click positions index into this list, so a pick stays correct after
     * filtering.
     */
    private List<Map<String, String>> mTempDataList = new ArrayList<Map<String, String>>();
    /**
     * Map keys shared by both request types: KEY_IDNO holds an organ's id or a product's number,
     * and KEY_NAME holds its name.
     */
    public final static String KEY_IDNO = "key_id_no";
    public final static String KEY_NAME = "key_name";

    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_fiter_condition);
    }

    @Override
    protected void initView() {
        mBundle = getIntent().getExtras();
        mRequestCodeType = mBundle.getString(REQUEST_CODE_TYPE);

        // At most one branch matches. Each branch copies the loaded rows into mTempDataList, so
        // the list first appears unfiltered.
        if (mRequestCodeType.equals(REQUEST_CODE_ORGAN + "")) {
            setHeader(getStringById(R.string.banner_choice_organ), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
            List<OrganBean> organBeanList = OrganService.getOrganList(this, getUserName());
            for (OrganBean bean : organBeanList) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(KEY_IDNO, bean.getId());
                map.put(KEY_NAME, bean.getName());
                mDataList.add(map);
            }
            mTempDataList.addAll(mDataList);
        }
        if (mRequestCodeType.equals(REQUEST_CODE_PRODUCT + "")) {
            setHeader(getStringById(R.string.banner_choice_product), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
            List<ProductBean> productBeanList = ProductService.getProductList(this, getUserName());
            for (ProductBean bean : productBeanList) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(KEY_IDNO, bean.getNo());
                map.put(KEY_NAME, bean.getName());
                mDataList.add(map);
            }
            mTempDataList.addAll(mDataList);
        }

        etFilter = editTextInit(R.id.etFilter);
        lvData = listViewInit(R.id.lvData);
        mAdapter = new MyAdapter(this, mTempDataList, R.layout.activity_fiter_condition_item);
        lvData.setAdapter(mAdapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (mRequestCodeType.equals(REQUEST_CODE_ORGAN+"")) {
                    intent.putExtra(ORGAN_ID, mTempDataList.get(position).get(KEY_IDNO));
                    intent.putExtra(ORGAN_NAME, mTempDataList.get(position).get(KEY_NAME));
                }
                if (mRequestCodeType.equals(REQUEST_CODE_PRODUCT + "")) {
                    intent.putExtra(PRODUCT_NO, mTempDataList.get(position).get(KEY_IDNO));
                    intent.putExtra(PRODUCT_NAME, mTempDataList.get(position).get(KEY_NAME));
                }
                // Organ picks return ORGAN_ID and ORGAN_NAME; product picks return PRODUCT_NO and
                // PRODUCT_NAME, and the picker closes.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The visible rows are rebuilt from the full list on every edit, so deleting
                // characters widens the match again. Matching is a case-sensitive substring test
                // on the name: with Tianjin, Beijing and Anhui, typing "an" keeps only Tianjin. An
                // empty field keeps all three, because every string contains "".
                mTempDataList.clear();
                for (Map<String, String> map : mDataList) {
                    if (map.get(KEY_NAME).contains(s.toString())) {
                        mTempDataList.add(map);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Binds one row of activity_fiter_condition_item, putting the id or number into tvIdOrNo and
     * the name into tvName.
     */
    class MyAdapter extends CommonAdapter<Map<String, String>> {
        public MyAdapter(Context context, List<Map<String, String>> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, Map<String, String> o) {
            holder.setText(R.id.tvIdOrNo, o.get(KEY_IDNO));
            holder.setText(R.id.tvName, o.get(KEY_NAME));
        }
    }
}
