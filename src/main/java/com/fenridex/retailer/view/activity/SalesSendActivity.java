/*
 * Builds a list of products to ship to or receive from a customer, then hands it to the scanning
 * screen. A customer comes first, chosen through SelectCustomerUtils or created in
 * AddCustomerActivity, and getOrganInfo turns it into sender and receiver ids according to the
 * operate type. Picking a product creates a pending billDetailBean, the quantity field keeps its
 * count in step, and the Add button moves it into detailBeanList after a duplicate check and a
 * comparison with the codes already stored through CodeService. The scan button sends the list and
 * ids to CollectorNoBillActivity, and an OK return from it resets the screen.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.view.activity.adapter.SalesSendAdapter;
import com.fenridex.retailer.view.activity.bean.CustomerBean;
import com.fenridex.retailer.view.activity.customer.AddCustomerActivity;
import com.lorritra.library.application.MyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 销售出库
 */

public class SalesSendActivity extends AppBaseActivity {
    /**
     * Request code for the customer picker; the product picker uses 2, the new-customer screen 3
     * and the scanning screen 4.
     */
    private static final int RequestCode_Customer = 1;
    /**
     * Pending row: created when a product is picked, its count updated by the quantity watcher,
     * then moved into detailBeanList by Add and set to null.
     */
    ProductEntity billDetailBean;
    TextView btn_add, tv_info;
    Button btn_reset;
    EditText et_receive_organ, et_receive_product, et_product_num;
    Button btn_scan;
    /**
     * Read from the launch intent; getOrganInfo uses the type ("1" or "7") to decide direction,
     * and both are passed to CodeService as part of the code lookup key.
     */
    protected String param_operate_type, param_operate_subtype;//操作类型,子类型
    List<ProductEntity> detailBeanList = new ArrayList<>();
    SalesSendAdapter salesSendAdapter;
    RecyclerView recyclerView;
    String productNum;
    TextView tv_new;
    LinearLayout layout_info;
    /**
     * Sender and receiver ids, set only in getOrganInfo and null until a customer has been chosen
     * under type "1" or "7".
     */
    String outOrganId, inOrganId;
    Bundle bundle;
    String selectedOrganId;
    String selectedOrganName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_sales_send);
    }

    @Override
    protected void initView() {
        bundle = getIntent().getExtras();
        param_operate_type = getIntent().getStringExtra("EXTRA_OPERATETYPE");
        param_operate_subtype = getIntent().getStringExtra("EXTRA_OPERATESUBTYPE");
        setHeader("销售出库", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        et_receive_organ = (EditText) findViewById(R.id.et_receive_organ);
        et_receive_product = (EditText) findViewById(R.id.et_receive_product);
        tv_new = (TextView) findViewById(R.id.tv_new);
        layout_info = (LinearLayout) findViewById(R.id.layout_info);
        tv_info = (TextView) findViewById(R.id.tv_info);
        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        et_product_num = (EditText) findViewById(R.id.et_product_num);
        btn_add = (TextView) findViewById(R.id.btn_add);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        salesSendAdapter = new SalesSendAdapter(R.layout.item_sales_send);
        recyclerView.setAdapter(salesSendAdapter);
        // The adapter gets the same list instance, so later add and clear calls show after
        // notifyDataSetChanged.
        salesSendAdapter.setNewData(detailBeanList);
    }

    @Override
    protected void setListener() {
        et_receive_organ.setOnClickListener(this);
        et_receive_product.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        layout_info.setOnClickListener(this);
        et_product_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the trimmed text into the pending row, so the count Add reads
                // is always the last one typed.
                productNum = s.toString().trim();
                if (billDetailBean != null)
                    billDetailBean.setProductCount(productNum);
                // Add is enabled only when a product is chosen and the quantity is neither empty
                // nor "0".
                if (!TextUtils.isEmpty(et_receive_product.getText().toString()) && !TextUtils.isEmpty(productNum) && !"0".equals(productNum)) {
                    btn_add.setEnabled(true);
                    btn_add.setTextColor(getResources().getColor(R.color.c_blue1));

                } else {
                    btn_add.setEnabled(false);
                    btn_add.setTextColor(getResources().getColor(R.color.c_gray));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                boolean isSame = false;
                // Duplicates are detected by product number among rows already added.
                for (ProductEntity item : detailBeanList) {
                    if (billDetailBean.getProductNo().equals(item.getProductNo())) {
                        isSame = true;//有重复产品编号
                        break;
                    }
                }
                if (isSame) {
                    MyDialog.showToast(this, "不能添加重复产品");
                    return;
                }
                //扫码数量
                int scnQty=CodeService.getIdcodeCount(this, param_operate_type,param_operate_subtype,outOrganId,inOrganId,getUserName(),billDetailBean.getProductNo());
                // Rejects a count below what was scanned: with 5 codes stored a count of "3" is
                // refused, while "5" or more passes.
                if (scnQty > Integer.valueOf(billDetailBean.getProductCount())) {
                    MyDialog.showToast(this, "添加产品数量不能小于已扫数量");
                    return;
                }
                // The stored code quantity is set to the new count before the row joins the list.
                CodeService.updateIdcodeQuatity(this,billDetailBean.getProductCount(), param_operate_type,param_operate_subtype,outOrganId,inOrganId,getUserName(),billDetailBean.getProductNo());

                detailBeanList.add(billDetailBean);
                // Clearing the pending row and both inputs, and disabling Add, makes the next
                // product start fresh.
                billDetailBean = null;
                productNum = "";
                et_receive_product.setText("");
                et_product_num.setText("");
                btn_add.setTextColor(getResources().getColor(R.color.c_gray));
                btn_add.setEnabled(false);
                salesSendAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_scan:
                // A customer is required because the sender and receiver ids come from that
                // choice.
                if (TextUtils.isEmpty(et_receive_organ.getText().toString())) {
                    MyDialog.showToast(this, "请选择客户");
                    return;
                }
                // The bill number joins subtype, sender id and receiver id, so subtype "S" with
                // ids "A" and "B" gives "SAB".
                bundle.putString("billNo", param_operate_subtype + outOrganId + inOrganId);
                bundle.putString("EXTRA_OUTORGANID", outOrganId);
                bundle.putString("EXTRA_INORGANID", inOrganId);
                // The list is an ArrayList, so the cast to Serializable holds.
                bundle.putSerializable("billDetail", (Serializable) detailBeanList);
                openActivityForResult(this, CollectorNoBillActivity.class, 4, bundle);
                break;
            case R.id.et_receive_organ:
            case R.id.layout_info:
                SelectCustomerUtils.selectCustomer(this, "2", RequestCode_Customer);
                break;
            case R.id.et_receive_product:
                //接收产品
                if (TextUtils.isEmpty(et_receive_organ.getText().toString())) {
                    MyDialog.showToast(this, "请选择客户");
                    return;
                }
                bundle.putString("REQUEST_CODE_PRODUCT", "1");
                openActivityForResult(this, SelectProductAcitvity.class, 2, bundle);
                break;
            // The new-customer screen returns a CustomerBean in the "organ" extra under request
            // code 3.
            case R.id.tv_new:
                Intent intent = new Intent(this, AddCustomerActivity.class);
                startActivityForResult(intent, 3);
                break;
        }
    }


    /**
     * 重置
     */
    private void reset() {
        selectedOrganId = "";
        selectedOrganName = "";
        productNum = "";
        tv_info.setText("");
        et_receive_product.setText("");

        et_receive_organ.setText("");
        et_product_num.setText("");
        detailBeanList.clear();
        salesSendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK return from the scanning screen means the bill is done, so everything is cleared
        // for the next one.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            reset();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            CustomerBean intentOrgan = (CustomerBean) data.getSerializableExtra("organ");
            // The info line joins the type, province, city and area names with spaces.
            String info = intentOrgan.getTypeName() + " " + intentOrgan.getProvinceName() + " " + intentOrgan.getCityName() + " " + intentOrgan.getAreasName();
            getOrganInfo(intentOrgan.getOrganId(), intentOrgan.getOrganName(), info);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            String prodCode = data.getStringExtra("product_no");
            String product_name = data.getStringExtra("product_name");
            String productSpec = data.getStringExtra("spec");
            String productId = data.getStringExtra("productId");
            et_receive_product.setText(product_name + "  " + productSpec);
            // Reads any quantity already typed, so Add can enable at once when the product is
            // picked after the count.
            productNum = et_product_num.getText().toString();
            if (!TextUtils.isEmpty(productNum) && !"0".equals(productNum)) {
                btn_add.setEnabled(true);
                btn_add.setTextColor(getResources().getColor(R.color.c_blue1));
            }
            // The sender and receiver ids are copied when the product is chosen. Changing the
            // customer afterwards updates them in getOrganInfo.
            billDetailBean = new ProductEntity();
            billDetailBean.setProductId(productId);
            billDetailBean.setProductName(product_name);
            billDetailBean.setProductNo(prodCode);
            billDetailBean.setFromOrgId(outOrganId);
            billDetailBean.setToOrgId(inOrganId);
            billDetailBean.setProductCount(productNum);
            billDetailBean.setProductSpec(productSpec);


        }else if (requestCode == RequestCode_Customer) {
            if (resultCode == RESULT_OK) {
                OrganBean bean = SelectCustomerUtils.onScanActivityResult(requestCode, resultCode, data);
                getOrganInfo(bean.getId(), bean.getName(), bean.getInfo());
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * 设置所选客户信息，并确定发货方、收货方
     *
     * @param organId
     */
    private void getOrganInfo(String organId, String organName, String para) {
        // Stores and shows the selection and records the name in the bundle passed to later
        // screens.
        selectedOrganId = organId;
        selectedOrganName = organName;
        et_receive_organ.setText(selectedOrganName);
        tv_info.setText(para);
        String selfId = MyApp.getUser_2().getOrganId();
        bundle.putString("selectedOrganName", selectedOrganName);
       // Type "1" sends from the user's own organ to the customer; type "7" sends from the
       // customer to the user's organ; other types leave both ids unchanged.
       if ("1".equals(param_operate_type)) {
            if (billDetailBean != null) {
                billDetailBean.setToOrgName(selectedOrganName);//收货方名称
            }
            outOrganId =  selfId ;
            inOrganId = selectedOrganId ;
        } else if ("7".equals(param_operate_type)) {
            outOrganId = selectedOrganId ;
            inOrganId =  selfId;
            if (billDetailBean != null) {
                billDetailBean.setFromOrgName(selectedOrganName);//发货方名字
            }
        }
        // Keeps a pending row in step when the customer changes after the product was picked.
        if (billDetailBean != null) {
            billDetailBean.setFromOrgId(outOrganId);
            billDetailBean.setToOrgId(inOrganId);
        }

    }
}
