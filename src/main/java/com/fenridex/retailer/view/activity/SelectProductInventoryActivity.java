/*
 * Lets the user pick several products from the current user's local product list and returns their
 * names and specs, joined by commas, to the calling screen. Products named in the incoming extras
 * start out selected. mDataList holds every product, loaded once in initView. mTempDataList is the
 * subset the adapter shows. Row taps, the text filter and the header add button all work on that
 * shown subset.
 */
package com.fenridex.retailer.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.database.service.ProductService;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectProductInventoryActivity extends AppBaseActivity {
    private List<ProductBean> mDataList = new ArrayList<>();
    /**
     * This is the list given to the adapter when it is built, so filtering clears and refills this
     * same instance.
     */
    private List<ProductBean> mTempDataList = new ArrayList<>();
    private ListView lvData;
    private EditText etFilter;
    private MyAdapter mAdapter;
    Bundle mBundle;
    public static final int REQUEST_CODE_PRODUCT = 1;

    /**
     * Each holds one entry per selected product, each entry followed by a comma, e.g. "A,B," and
     * "500g,1kg,". They first carry the incoming extras and are rebuilt on every add click.
     */
    String productName = "";
    String productSpec = "";

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.banner_choice_product), true, 0, R.drawable.ic_left_arrow, true, R.string.textview_add, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both are reset so the incoming extras are not carried into the result. Only the
                // shown list is read, but the filter already unselects any product it hides.
                productName = "";
                productSpec = "";
                for (ProductBean item : mTempDataList) {
                    if (item.isSelect()) {
                        productName += item.getName() + ",";
                        productSpec += item.getSpec() + ",";
                    }
                }
                // With nothing selected productName stays empty, so a toast is shown and the
                // screen stays open without setting a result.
                if(TextUtils.isEmpty(productName)){
                    MyDialog.showToast(SelectProductInventoryActivity.this,"请选择产品");
                    return ;
                }
                Intent intent = new Intent();
                intent.putExtra("productSpec", productSpec);
                intent.putExtra("productName", productName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The caller must supply both "productName" and "productSpec" extras: a missing bundle or
        // key leaves a null here, and the split below would throw.
        mBundle = getIntent().getExtras();
        productName = mBundle.getString("productName");
        productSpec = mBundle.getString("productSpec");
        // split drops the trailing empty piece, so "A,B," yields two entries; the specs keep their
        // empty pieces (limit -1), so an empty spec still lines up with its name. A product is
        // preselected only when its name and spec match at the same index.
        String[] arrString = productName.split(",");
        String[] arrString2 = productSpec.split(",", -1);
        // The full product list for the current user name is loaded once, and each product is
        // marked selected before it is added to mDataList.
        List<ProductBean> beanList = ProductService.getDisticktProductList(this, getUserName());
        for (ProductBean item : beanList) {
            for(int i = 0;i < arrString.length; i ++){
                // The inner loop stops at the first index where both name and spec match. For
                // example, "A,B," with specs "x,," checks ("A","x") and ("B","").
                if(arrString[i].equals(item.getName()) && arrString2[i].equals(item.getSpec())){
                    item.setSelect(true);
                    break;
                }
            }
            mDataList.add(item);
        }
        // The shown list starts as the full list, since the filter is still empty.
        mTempDataList.addAll(mDataList);
        etFilter = editTextInit(R.id.etFilter);
        lvData = listViewInit(R.id.lvData);
        mAdapter = new MyAdapter(this,mTempDataList, R.layout.activity_fiter_condition_iventory_item);
        lvData.setAdapter(mAdapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the shown, possibly filtered, list, so the tapped product's
                // flag is the one toggled.
                mTempDataList.get(i).setSelect(!mTempDataList.get(i).isSelect());
                mAdapter.notifyDataSetChanged();

            }
        });
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The shown list is rebuilt from the full list. A product stays if its spec or
                // name contains the text, or if it is selected, so a selection is never hidden.
                // Empty text matches every product. Products that are dropped lose their
                // selection.
                mTempDataList.clear();
                for (ProductBean item : mDataList) {
                    if (item.getSpec().contains(editable.toString())
                            || item.getName().contains(editable.toString()) || item.isSelect()) {
                        mTempDataList.add(item);
                    } else {
                        item.setSelect(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    class MyAdapter extends CommonAdapter<ProductBean> {

        public MyAdapter(Context context, List<ProductBean> beanList, int layoutId) {
            super(context, beanList, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ProductBean bean) {
            // The checkbox image reflects the product's select flag, and notifyDataSetChanged
            // refreshes it after each toggle.
            if(bean.isSelect()){
                holder.setImageResource(R.id.iv_select,R.drawable.checkbox_checked);
            }else {
                holder.setImageResource(R.id.iv_select, R.drawable.checkbox_unchecked);
            }
            // Name and spec are shown on one line, separated by two spaces.
            holder.setText(R.id.tvName, bean.getName() + "  " + bean.getSpec());
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_select_product_inventory);
    }

    @Override
    protected void setListener() {

    }


}
