/*
 * Builds and submits a stock transfer request. The user picks an organisation, then one of its
 * warehouses, then products with quantities, and finally sends the list to the server. Each picker
 * is a separate activity started for a result, with request code 1 for the organisation, 3 for the
 * warehouse and 2 for the product. onActivityResult writes each reply into the form and into
 * billDetailBean, the product line being edited, and the add button moves that line into
 * detailBeanList, which the adapter shows. The scan button posts the list on a background thread,
 * and mHandler receives the reply. The operate type from the host activity's extras decides
 * whether the chosen organisation sends or receives the goods.
 */
package com.fenridex.retailer.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.CustomerChooseActivity;
import com.fenridex.retailer.view.activity.SelectProductAcitvity;
import com.fenridex.retailer.view.activity.SelectWarehouseActivity;
import com.fenridex.retailer.view.activity.adapter.SalesSendAdapter;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransfeRequestFragment extends AppBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the organisation picker. The product and warehouse pickers use the literals
     * 2 and 3 in onClick and onActivityResult, so these three values must stay distinct.
     */
    private static final int RequestCode_Customer = 1;
    private String mParam1;
    private String mParam2;
    EditText et_receive_organ;
    EditText et_receive_product;
    EditText et_receive_warehouse;
    Button btn_reset;
    Button btn_scan;
    String selectedOrganName;
    /**
     * Filled from the organisation picker, passed to the warehouse picker and sent as organId;
     * cleared by reset.
     */
    String selectedOrganId;

    protected String param_operate_type;
    protected String param_operate_subtype;
    /**
     * Taken from the host activity's intent in initView and then reused as the extras for both the
     * product and warehouse pickers. Keys put into it earlier, such as organId and
     * selectedOrganName, therefore travel with every later pick.
     */
    Bundle bundle;

    // 仓库id
    String warehouseId;
    // 数量
    String productNum;
    TextView btn_add;

    EditText et_product_num;
    RecyclerView    recyclerView;
    SalesSendAdapter salesSendAdapter;
    /**
     * Product lines already added. The adapter is given this same list through setNewData, so adds
     * and clears show once notifyDataSetChanged is called.
     */
    List<ProductEntity> detailBeanList = new ArrayList<>();

    /**
     * The line built from the product picker. It is null until a product is picked, and null again
     * after it is added, after reset, or after a new organisation is chosen.
     */
    ProductEntity billDetailBean;

    /**
     * Source and destination organisation ids, copied onto each new product line when the product
     * is picked. Which of them is the picked organisation and which is the user's own depends on
     * param_operate_type.
     */
    String outOrganId;
    String inOrganId;


    /**
     * Bound to the looper of the thread that creates the fragment, so replies from the background
     * request update views there. Every message closes the progress dialog. Code 0 clears the
     * form, while -1 and -2 show obj[0] of their String[] and -9 shows its plain String. Other
     * codes only close the dialog, as does a reply that comes after the fragment has left its
     * screen (the screen was rotated or closed).
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            if (!isAdded()) {
                return false;
            }
            switch(msg.what) {
                case -9:
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
                case 0:
                    MyDialog.showToast(getActivity(), "申请成功");
                    reset();
                    break;
                case -1:
                case -2:
                    String[] strArry = (String[]) msg.obj;
                    MyDialog.showToast(getActivity(), strArry[0]);
                    break;
            }
            return false;
        }
    });

    public static TransfeRequestFragment newInstance(String param1, String param2) {
        TransfeRequestFragment fragment = new TransfeRequestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfe_request, container, false);
        initView(view);
        return view;

    }
    protected void initView(View view) {
        // The host activity must have been started with extras; otherwise bundle is null and the
        // next line fails.
        bundle = getActivity().getIntent().getExtras();
        param_operate_type = bundle.getString("EXTRA_OPERATETYPE");
        param_operate_subtype = bundle.getString("EXTRA_OPERATESUBTYPE");

        et_receive_organ = view.findViewById(R.id.et_receive_organ);
        et_receive_product = view.findViewById(R.id.et_receive_product);
        et_receive_warehouse = view.findViewById(R.id.et_receive_warehouse);
        btn_scan = view.findViewById(R.id.btn_scan);
        btn_reset = view.findViewById(R.id.btn_reset);
        et_product_num = view.findViewById(R.id.et_product_num);
        btn_add = view.findViewById(R.id.btn_add);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        salesSendAdapter = new SalesSendAdapter(R.layout.item_sales_send);
        recyclerView.setAdapter(salesSendAdapter);
        salesSendAdapter.setNewData(detailBeanList);

        setListener();
    }

    protected void setListener() {
        et_receive_warehouse.setOnClickListener(this);
        et_receive_organ.setOnClickListener(this);
        et_receive_product.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        et_product_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the trimmed count onto the pending line. Add is enabled only
                // when a product is shown and the count is neither empty nor "0": "5" enables it,
                // while "" or "0" disable it.
                productNum = s.toString().trim();
                if (null != billDetailBean) {
                    billDetailBean.setProductCount(productNum);
                }
                if(!TextUtils.isEmpty(et_receive_product.getText().toString()) && !TextUtils.isEmpty(productNum) && !"0".equals(productNum)) {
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
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.et_receive_product:
                // Product picking needs both an organisation and a warehouse, judged by the text
                // shown in their fields.
                if(TextUtils.isEmpty(et_receive_organ.getText().toString())){
                    MyDialog.showToast(getActivity(), "请选择机构");
                    return;
                }

                if(TextUtils.isEmpty(et_receive_warehouse.getText().toString())){
                    MyDialog.showToast(getActivity(), "请选择仓库");
                    return;
                }

                bundle.putString("REQUEST_CODE_PRODUCT", "1");
                // Opens the product picker with request code 2; its reply is handled in the second
                // branch of onActivityResult.
                openActivityForResult(getActivity(), SelectProductAcitvity.class, 2, bundle);
                break;
            case R.id.et_receive_organ:
                String title =  getResources().getString (R.string.module_item_customer_choose_receive);
                String scanTitle =  getResources().getString (R.string.module_item_customer_scan_receive);
                Intent intent = new Intent(getActivity(), CustomerChooseActivity.class);
                intent.putExtra("PARAM_TITLE", title);
                intent.putExtra("PARAM_TITLE_SCAN", scanTitle);
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                intent.putExtra("PARAM_CUSTOMER_TYPE", "3");
                // Uses the fragment's own startActivityForResult, so the reply comes back to
                // onActivityResult here with request code 1.
                startActivityForResult(intent, RequestCode_Customer);
                break;
            case R.id.et_receive_warehouse:
                if(TextUtils.isEmpty(et_receive_organ.getText().toString())){
                    MyDialog.showToast(getActivity(), "请选择机构");
                    return;
                }
                // The warehouse picker receives the chosen organisation's id through the shared
                // bundle.
                bundle.putString("organId", selectedOrganId);
                openActivityForResult(getActivity(), SelectWarehouseActivity.class, 3, bundle);
                break;
            case R.id.btn_scan:
                requestTransferBill();
                break;

            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_add:
                if(TextUtils.isEmpty(billDetailBean.getProductCount())){
                    MyDialog.showToast(getActivity(), "请输入产品数量");
                    return;
                }
                if(TextUtils.isEmpty(billDetailBean.getProductName())) {
                    MyDialog.showToast(getActivity(), "请选择产品");
                    return;
                }
                // A product may appear only once, matched by product number, so picking the same
                // number again with a different count is refused rather than merged.
                boolean isExist = false;
                for (ProductEntity productEntity : detailBeanList) {
                    if (billDetailBean.getProductNo().equals(productEntity.getProductNo())) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    MyDialog.showToast(getActivity(), "不能添加重复产品");
                    return;
                }
                // The line is handed over to the list, then the pending line and both inputs are
                // cleared. Add stays greyed out until another product and count are entered.
                detailBeanList.add(billDetailBean);
                billDetailBean = null;
                productNum = "";

                et_receive_product.setText("");
                et_product_num.setText("");
                btn_add.setTextColor(getResources().getColor(R.color.c_gray));
                btn_add.setEnabled(false);
                salesSendAdapter.notifyDataSetChanged();

        }
    }
    private void reset() {
        // Clears every choice and every added line. Called from the reset button and after a
        // successful submit (message code 0).
        warehouseId = null;
        et_receive_warehouse.setText("");

        selectedOrganId = null;
        et_receive_organ.setText("");

        detailBeanList.clear();
        billDetailBean = null;
        productNum = "";
        et_receive_product.setText("");
        et_product_num.setText("");
        btn_add.setTextColor(getResources().getColor(R.color.c_gray));
        btn_add.setEnabled(false);
        salesSendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        if((requestCode ==  3) && ( resultCode == getActivity().RESULT_OK)) {
            // Warehouse reply: the id is kept for submission and the name is shown. The early
            // return skips the organisation handling further down.
            warehouseId = data.getStringExtra("warehouseId");
            String warehouseName = data.getStringExtra("warehouseName");

            et_receive_warehouse.setText(warehouseName);
            super.onActivityResult(requestCode, resultCode, data);
            return;

        } else if( (requestCode == 2) && ( resultCode == getActivity().RESULT_OK)) {
            String product_no = data.getStringExtra("product_no");
            String product_name = data.getStringExtra("product_name");
            String product_spec = data.getStringExtra("spec");
            String product_id = data.getStringExtra("productId");

            et_receive_product.setText(product_name + "  " + product_spec);
            // Reuses any count typed before the product was picked, so entering the count first
            // still enables add.
            productNum = et_product_num.getText().toString();
            if(!TextUtils.isEmpty(productNum) && !"0".equals(productNum)){
                btn_add.setEnabled(true);
                btn_add.setTextColor(getResources().getColor(R.color.c_blue1));
            }

            // The new line takes the organisation ids current at this moment, so the organisation
            // must already be chosen, which onClick checks.
            billDetailBean = new ProductEntity();
            billDetailBean.setProductId(product_id);
            billDetailBean.setProductName(product_name);
            billDetailBean.setProductNo(product_no);

            // 出货机构
            billDetailBean.setFromOrgId(outOrganId);
            // 入货机构
            billDetailBean.setToOrgId(inOrganId);
            billDetailBean.setProductCount(productNum);
            billDetailBean.setProductSpec(product_spec);

            super.onActivityResult(requestCode, resultCode, data);
            return;
        } else if((requestCode == RequestCode_Customer) && ( resultCode == getActivity().RESULT_OK))
        {
            // Organisation reply: SelectCustomerUtils turns the result into an OrganBean carrying
            // a name and an id.
            OrganBean organBean = SelectCustomerUtils.onScanActivityResult(requestCode, resultCode, data);
            selectedOrganName = organBean.getName();// 名称
            selectedOrganId = organBean.getId();// 编码


            et_receive_organ.setText(selectedOrganName);
            String user_id = MyApp.getUser_2().getOrganId();
            bundle.putString("selectedOrganName", selectedOrganName);

            // Type "1" and type "7" set the two organisation ids in opposite directions. Any other
            // type leaves outOrganId and inOrganId as they were.
            if ("1".equals(param_operate_type))
            {
                // 出货机构是当前用户机构
                outOrganId = user_id;
                // 入货机构是选择的
                inOrganId = selectedOrganId;

                if (null != billDetailBean) {
                    billDetailBean.setToOrgName(organBean.getName());
                }
            }
            else if ("7".equals(param_operate_type))
            {
                // 出货机构是选择的
                outOrganId = selectedOrganId;
                // 入货机构是当前用户机构
                inOrganId = user_id;

                if (null != billDetailBean) {
                    billDetailBean.setFromOrgName(organBean.getName());
                }
            }
            // A new organisation makes the warehouse and every added line stale, so these are
            // cleared just as reset does. The organisation just chosen is kept.
            warehouseId = null;
            et_receive_warehouse.setText("");
            detailBeanList.clear();
            billDetailBean = null;
            productNum = "";
            et_receive_product.setText("");
            et_product_num.setText("");
            btn_add.setTextColor(getResources().getColor(R.color.c_gray));
            btn_add.setEnabled(false);
            salesSendAdapter.notifyDataSetChanged();
        }
        // Replies with any other request code, or picks cancelled without RESULT_OK, reach only
        // this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestTransferBill() {
        // A non-empty list means an organisation and a warehouse were chosen: product picking is
        // blocked until both fields show text, and choosing a new organisation clears the list.
        if (detailBeanList.size() < 1) {
            MyDialog.showToast(getActivity(), "请添加产品");
            return;
        }
        // Ids and counts are joined in list order, each followed by a comma, so positions pair up.
        // For example, ids A and B with counts 2 and 5 give "A,B," and "2,5,".
        String productIds = "";
        String productCounts = "";
        for (ProductEntity productEntity : detailBeanList) {
            productIds += productEntity.getProductId() + ",";
            productCounts += productEntity.getProductCount() + ",";
        }

        //申请调货
        Map<String, String> params = MyApp.getUserParams();
        // Starts from the common user parameters and adds the form values under the names the
        // request expects.
        params.put("warehouseId", warehouseId);
        params.put("organId", selectedOrganId);
        params.put("productId", productIds);
        params.put("quantity", productCounts);
        // BaseRunnable reports back through mHandler, whose callback closes the progress dialog
        // opened below.
        BaseRunnable applyTransferRunnable = new BaseRunnable(getActivity(), mHandler);
        applyTransferRunnable.setTargetUrl("applyTransferAction.do");
        applyTransferRunnable.setParams(params);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        // The request runs on the shared executor, so the UI thread is not blocked while it waits
        // for the server.
        ThreadUtils.getExecutorInstance().execute(applyTransferRunnable);
    }


}
