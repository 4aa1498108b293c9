/*
 * Runs a repeat-mode barcode scan that looks up each scanned code as a customer, or lets the user
 * pick a customer from a list instead. Extras read in initParams set the header title, the select
 * button's text and visibility, and the customer type used in lookups. A matched scan and a
 * chooser result both end in onCustomerChoosed, which puts the code, name and info on the
 * launching intent and returns it as the result. A code with no matching customer shows a toast
 * and restarts scanning instead of finishing.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.zxing.Result;
import com.google.zxing.activity.CaptureActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.database.service.OrganService;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.StringHelper;

public class ScanCustomerActivity extends CaptureActivity {

    public static final String DATA_CUSTOMER_INFO = "DATA_CUSTOMER_INFO";
    public static final String DATA_CUSTOMER_CODE = "DATA_CUSTOMER_CODE";
    public static final String DATA_CUSTOMER_NAME = "DATA_CUSTOMER_NAME";

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_TITLE_SELECT = "PARAM_TITLE_SCAN";
    public static final String PARAM_SELECT_BUTTON_VISIBLE = "PARAM_SELECT_BUTTON_VISIBLE";
    public static final String PARAM_CUSTOMER_TYPE = "PARAM_CUSTOMER_TYPE";

    public static final int RequestCode_Customer = 0;

    protected String param_title;
    protected String param_title_select;
    protected boolean param_select_button_visible = true;
    protected String param_customer_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A null launching intent is replaced so the extras below, and the result extras written
        // later, always have an intent to go on.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
            setIntent(intent);
        }
        // These extras are put on the intent before super.onCreate runs, so they are already
        // present when the base capture activity starts up.
        intent.putExtra("scan_mode", "scan_repeat");
        intent.putExtra("scan_type", "3");

        // Parameters are read before super.onCreate so the fields are filled before any view setup
        // that reads them.
        initParams();

        super.onCreate(savedInstanceState);
    }

    protected void initParams() {
        Intent it = getIntent();
        if (it == null) return;

        param_title = it.getStringExtra(PARAM_TITLE);
        param_title_select = it.getStringExtra(PARAM_TITLE_SELECT);
        // The select button is shown unless the caller passes false, and a missing customer type
        // becomes an empty string, which handleRepeatDecode treats as no type filter.
        param_select_button_visible = it.getBooleanExtra(PARAM_SELECT_BUTTON_VISIBLE, true);
        param_customer_type = it.getStringExtra(PARAM_CUSTOMER_TYPE);
        if (param_customer_type == null) param_customer_type = "";
    }

    @Override
    protected void initLayout() {
        setLayout(R.layout.activity_sendout_scan_customer);
    }

    @Override
    protected void initView() {
        super.initView();

        String defaultTitle = getString(R.string.module_item_sendout_scan_customer);
        setHeader(!StringHelper.isNullOrEmpty(param_title) ? param_title : defaultTitle, true, 0,
                R.drawable.ic_left_arrow, false, 0, 0, null);

        getCameraManager().setFramingY(120);
        getCameraManager().setOffsetY(0);

        Button btnCustomer = buttonInit(R.id.btnCustomer);
        Button btnFinishScan = buttonInit(R.id.btnFinishScan);
        btnCustomer.setOnClickListener(this);
        btnFinishScan.setOnClickListener(this);

        // Hiding the button takes precedence over a custom label, which is applied only when the
        // button stays visible and a non-empty title was passed.
        if (!param_select_button_visible) {
            btnCustomer.setVisibility(View.GONE);
        } else if (!StringHelper.isNullOrEmpty(param_title_select)) {
            btnCustomer.setText(param_title_select);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnCustomer:
                // Opens the customer chooser with this screen's select title as its title, its
                // scan option off and the same customer type, using the key names SelectBDActivity
                // reads.
                Bundle bundle = new Bundle();
                bundle.putString("PARAM_TITLE", param_title_select);
                bundle.putBoolean("PARAM_SCAN_VISIBLE", false);
                bundle.putString("PARAM_CUSTOMER_TYPE", param_customer_type);
                openActivityForResult(this, CustomerChooseActivity.class, RequestCode_Customer, bundle);
                break;
            case R.id.btnFinishScan:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is RequestCode_Customer. This branch returns without calling super, and a
        // cancelled chooser leaves the scanner open.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String customerCode = data.getStringExtra("DATA_CUSTOMER_CODE");
                String customerName = data.getStringExtra("DATA_CUSTOMER_NAME");
                // The chooser's info must be on the launching intent before onCustomerChoosed
                // runs, because only the code and name are passed to it.
                getIntent().putExtra(DATA_CUSTOMER_INFO, data.getStringExtra(DATA_CUSTOMER_INFO));
                onCustomerChoosed(customerCode, customerName);
            }

            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The launching intent is reused as the result, so its original extras travel back together
     * with the code and name, and with the customer's info put there before this is called.
     */
    protected void onCustomerChoosed(String customerCode, String customerName) {
        Intent it = getIntent();
        it.putExtra(DATA_CUSTOMER_CODE, customerCode);
        it.putExtra(DATA_CUSTOMER_NAME, customerName);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    protected void handleRepeatDecode(Result rawResult, Bitmap barcode) {
        // The decoded text is trimmed first, so surrounding whitespace in the barcode does not
        // block a match. With an empty customer type the lookup ignores type.
        String code = rawResult.getText().trim();
        OrganBean customerBean;
        if (StringHelper.isNullOrEmpty(param_customer_type)) {
            customerBean = OrganService.getOrganByCode(this, code, getUserName());
        } else {
            customerBean = OrganService.getOrganByCode(this, code, param_customer_type, getUserName());
        }
        // An unknown code shows a toast naming the code and calls rescan, so scanning continues
        // and the activity stays open.
        if (customerBean == null) {
            MyDialog.showToast(this, code + "，客户信息不存在！");
            rescan();
            return;
        }
        // The customer's address becomes the info value returned to the caller.
        getIntent().putExtra(DATA_CUSTOMER_INFO, customerBean.getAddress());
        onCustomerChoosed(code, customerBean.getName());
    }
}
