/*
 * Lets the user pick products from the products stored locally for the current user, give each
 * picked row a minimum pack quantity, and return the picks to the calling screen. initView builds
 * one SelectProductBean per stored product into a full list, then copies the same bean objects
 * into a second list that the adapter shows and the filter box rebuilds. A tap on a row either
 * toggles its selection or opens a count dialog, whose answer is written back to the row
 * remembered in positionQuatity. Confirm checks that every selected row has a quantity and opens a
 * confirm dialog. That dialog's confirm callback returns the selection as the activity result.
 */
package com.fenridex.retailer.view.activity.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;
import com.fenridex.retailer.view.activity.complaint.dialog.ComplaintConfirmDialog;
import com.fenridex.retailer.view.activity.complaint.dialog.ComplaintCountDialog;
import com.lorritra.library.application.MyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 投诉选择产品无码
 */
public class ComplaintSelectProductNoBarcodeActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemChildClickListener, ComplaintCountDialog.OnDialogClickListener, ComplaintConfirmDialog.OnDialogClickListener {
    public static final String PRODUCT_NO = "product_no";
    public static final String PRODUCT_NAME = "product_name";
    public static final int REQUEST_CODE_PRODUCT = 1;
    private RecyclerView recyclerView;
    private MyAdapter mAdapter;
    /**
     * Every product row for the user, in load order. Selection and pack quantity are kept on these
     * beans, which is why confirmCount reads this list and not the filtered one.
     */
    private List<SelectProductBean> mDataList = new ArrayList<>();
    /**
     * The rows now on screen, as the list handed to the adapter. It holds the same bean objects as
     * mDataList, so a change made through either list shows in both.
     */
    private List<SelectProductBean> mTempDataList = new ArrayList<>();
    Button btn_reset;
    Button btn_comfirm;

    private EditText etFilter;

    /**
     * Adapter position of the row whose quantity field was tapped. It is kept until the count
     * dialog answers in onDialogClick.
     */
    int positionQuatity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_complaint_select_product_no_barcode);
    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.banner_choice_product), true, 0,
                R.drawable.ic_left_arrow, false, 0, 0, null);
        // Each stored product becomes one unselected row with no pack quantity yet. Its id, name
        // and spec are copied from the product record.
        List<ProductBean> products = ProductService.getProductList(ComplaintSelectProductNoBarcodeActivity.this, getUserName());
        for (int i = 0; i < products.size(); i++) {
            SelectProductBean selectProductBean = new SelectProductBean();
            // Rows on this screen carry an empty carton code. Each starts with one empty image
            // path entry and an empty URL list.
            selectProductBean.setCartonCode("");
            selectProductBean.setProductId(products.get(i).getId());
            selectProductBean.setProductName(products.get(i).getName());
            selectProductBean.setSpecMode(products.get(i).getSpec());
            List<String> imgLicPaths = new ArrayList<>();
            ArrayList<String> imgLicUrls = new ArrayList<>();
            imgLicPaths.add("");
            selectProductBean.setImagePaths(imgLicPaths);
            selectProductBean.setImageUrls(imgLicUrls);
            mDataList.add(selectProductBean);
        }

        mTempDataList.clear();
        // Starts with no filter applied, so the shown list holds every row.
        mTempDataList.addAll(mDataList);

        etFilter = editTextInit(R.id.etFilter);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyAdapter(R.layout.item_select_product_complaint_nobarcode);
        mAdapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setNewData(mTempDataList);


        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds the shown list from the full list on each edit. A row stays when the
                // typed text occurs anywhere in its product id or name, and case counts. For
                // example, typing "12" keeps a row with id "A1203" and drops one with id "A2103",
                // unless that row's name contains "12". An empty box keeps every row.
                mTempDataList.clear();
                for (SelectProductBean bean : mDataList) {
                    if (bean.getProductId().contains(editable.toString()) || bean.getProductName().contains(editable.toString())) {
                        mTempDataList.add(bean);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setListener() {
        btn_reset = findViewById(R.id.btn_reset);
        btn_comfirm = findViewById(R.id.btn_comfirm);
        // Both buttons send their clicks to onClick on this activity.
        btn_comfirm.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comfirm:
                confirmCount();
                break;
            case R.id.btn_reset:
                // Leaves without calling setResult, so no selection goes back to the caller.
                finish();
                break;
        }
    }

    /**
     * 最小包装数必须填写，才能进行确认提交
     */
    private void confirmCount() {
        // All rows are checked and returned, whether or not the current filter shows them. One
        // selected row without a pack quantity stops the whole confirm; if nothing is selected, a
        // different toast is shown.
        List<SelectProductBean> selectedProductList = new ArrayList<>();
        for (SelectProductBean bean : mDataList) {
            if (bean.isSelect()) {
                if (TextUtils.isEmpty(bean.getPackQuantity())) {
                    MyDialog.showToast(ComplaintSelectProductNoBarcodeActivity.this, "请投诉最小包装数");
                    return;
                }
                selectedProductList.add(bean);
            }
        }
        if (selectedProductList.size() == 0) {
            MyDialog.showToast(ComplaintSelectProductNoBarcodeActivity.this, "请选择产品");
            return;
        }

        showConfirmDialog(selectedProductList);
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.iv_select:
                // Toggles the shared bean, so the selection survives later filter changes and is
                // seen by confirmCount.
                SelectProductBean bean = (SelectProductBean) adapter.getItem(position);
                bean.setSelect(!bean.isSelect());
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_product_quatity:
                // The position counts rows in the filtered list, which is also where onDialogClick
                // looks the row up.
                positionQuatity = position;
                showCountDialog();
                break;
        }
    }

    private void showCountDialog() {
        ComplaintCountDialog dialog = new ComplaintCountDialog(this, 0);
        dialog.setOnDialogClickListener(this);
        dialog.show();
    }

    private void showConfirmDialog(List<SelectProductBean> selectedProductList) {
        ComplaintConfirmDialog dialog = new ComplaintConfirmDialog(this, selectedProductList);
        dialog.setOnDialogClickListener(this);
        dialog.show();
    }


    @Override
    public void onDialogClick(View v, String s) {
        // The stored position refers to the shown list, so the row is fetched from mTempDataList.
        // The dialog's string is stored as the pack quantity unchanged, and the redraw shows it in
        // the row's quantity field.
        SelectProductBean bean = mTempDataList.get(positionQuatity);
        bean.setPackQuantity(s);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogConfirmClick(View v, List<SelectProductBean> selectedProductList) {
        Intent intent = new Intent();
        // Returns the confirmed rows under "selectProduct". The cast makes putExtra take the list
        // through its Serializable overload.
        intent.putExtra("selectProduct", (Serializable) selectedProductList);
        setResult(RESULT_OK, intent);
        finish();
    }


    public class MyAdapter extends BaseQuickAdapter<SelectProductBean, BaseViewHolder> {

        public MyAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, SelectProductBean item) {
            // Binds name, spec and pack quantity text and picks the selected or unselected icon.
            // Registering both child views here is what routes taps on them to onItemChildClick.
            helper.setText(R.id.tv_product_name, item.getProductName());
            helper.setText(R.id.tv_product_spec, item.getSpecMode());
            helper.setText(R.id.tv_product_quatity, item.getPackQuantity());
            ImageView imageView = helper.getView(R.id.iv_select);

            if (item.isSelect()) {
                imageView.setImageResource(R.drawable.icon_select_complaint);
            } else {
                imageView.setImageResource(R.drawable.icon_unselect_complaint);
            }
            helper.addOnClickListener(R.id.iv_select, R.id.tv_product_quatity);
        }
    }


}
