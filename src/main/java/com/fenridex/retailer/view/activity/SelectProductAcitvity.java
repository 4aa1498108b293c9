/*
 * Shows the user's locally stored products in a list filtered by a text box, and returns the
 * tapped product's number, name, spec and id as the result before finishing. mDataList holds every
 * product loaded at start. mTempDataList holds the current matches and is the same list the
 * adapter displays, so the filter clears and refills it and then notifies the adapter.
 */
package com.fenridex.retailer.view.activity;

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
import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.database.service.ProductService;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectProductAcitvity extends AppBaseActivity {
    /**
     * PRODUCT_NO and PRODUCT_NAME are result keys written by the click handler, and
     * REQUEST_CODE_TYPE is the extra that initView reads from the launching bundle.
     */
    public static final String PRODUCT_NO = "product_no";
    public static final String PRODUCT_NAME = "product_name";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_IDNO = "key_id_no";
    public static final String ORGAN_NAME = "organ_name";
    public static final String ORGAN_ID = "organ_id";
    public static final String REQUEST_CODE_TYPE = "request_code_type";
    public static final int REQUEST_CODE_ORGAN = 0;
    public static final int REQUEST_CODE_PRODUCT = 1;


    private ListView lvData;
    private EditText etFilter;
    private MyAdapter mAdapter;
    private Bundle mBundle;
    private String mRequestCodeType = "";
    private List<ProductBean> mDataList = new ArrayList<>();
    private List<ProductBean> mTempDataList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_select_product_acitvity);
    }

    @Override
    protected void initView() {
        mBundle = getIntent().getExtras();
        mRequestCodeType = mBundle.getString(REQUEST_CODE_TYPE);

        setHeader(getStringById(R.string.banner_choice_product), true, 0,
                R.drawable.ic_left_arrow, false, 0,0, null);

        List<ProductBean> data = ProductService.getProductList(SelectProductAcitvity.this, getUserName());
        // Products are copied into mDataList and then all of them into the shown list, so the
        // screen opens with every product visible.
        for (ProductBean b : data) {
            mDataList.add(b);
        }
        mTempDataList.addAll(mDataList);

        etFilter = editTextInit(R.id.etFilter);
        lvData = listViewInit(R.id.lvData);
        mAdapter = new MyAdapter(this, mTempDataList, R.layout.activity_fiter_condition_item);
        lvData.setAdapter(mAdapter);

        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes the filtered list, so the product is read from
                // mTempDataList. Spec and productId use literal keys, while number and name use
                // the PRODUCT_NO and PRODUCT_NAME constants.
                intent.putExtra(PRODUCT_NO, mTempDataList.get(position).getNo());
                intent.putExtra(PRODUCT_NAME, mTempDataList.get(position).getName());
                intent.putExtra("spec", mTempDataList.get(position).getSpec());
                intent.putExtra("productId", mTempDataList.get(position).getId());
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
                // A product matches when its number or name contains the typed text, with case
                // counted. Empty text keeps every product, and typing "12" keeps a product
                // numbered "A123".
                mTempDataList.clear();
                for (ProductBean data : mDataList) {
                    if (data.getNo().contains(s.toString())
                            || data.getName().contains(s.toString())) {
                        mTempDataList.add(data);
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

    class MyAdapter extends CommonAdapter<ProductBean> {

        public MyAdapter(Context context, List<ProductBean> dataSource, int resLayout) {
            super(context, dataSource, resLayout);
        }

        @Override
        public void convert(ViewHolder holder, ProductBean product) {
            // Each row shows the product number in one view and the name and spec, joined by two
            // spaces, in the other.
            holder.setText(R.id.tvIdOrNo, product.getNo());
            holder.setText(R.id.tvName, product.getName() + "  " + product.getSpec());
        }
    }
}
