/*
 * Shows a read-only detail page for one customer record passed in through the launching Intent.
 * initView reads the record, finds each text view and copies one field into each view, while the
 * source label is fixed text. setListener and onClick are empty, so nothing on this screen
 * responds to input.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.QueryEndUserData;

public class ScpQueryDetailActivity extends AppBaseActivity {

    /**
     * Each of these views shows one field of the record passed in.
     */
    private TextView tv_customer_type, tv_customer_source, tv_customer_state, tv_customer_no, tv_customer_name, tv_customer_large_area,
            tv_customer_linkman, tv_customer_phone, tv_customer_address, tv_customer_detail_address, tv_customer_credit_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_scp_query_detail);
    }

    /**
     * Left empty because this screen has no interactive views to wire up.
     */
    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        setHeader(getString(R.string.str_menu_item_customer_manage_detail), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        Intent i = getIntent();
        // Expects a serialized QueryEndUserData.ReturnDataBean under the key "data" in the Intent
        // that started this screen.
        QueryEndUserData.ReturnDataBean bean = (QueryEndUserData.ReturnDataBean) i.getSerializableExtra("data");
        tv_customer_type = findViewById(R.id.tv_customer_type);
        tv_customer_source = findViewById(R.id.tv_customer_source);
        tv_customer_state = findViewById(R.id.tv_customer_state);
        tv_customer_no = findViewById(R.id.tv_customer_no);
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_customer_large_area = findViewById(R.id.tv_customer_large_area);
        tv_customer_linkman = findViewById(R.id.tv_customer_linkman);
        tv_customer_phone = findViewById(R.id.tv_customer_phone);
        tv_customer_address = findViewById(R.id.tv_customer_address);
        tv_customer_detail_address = findViewById(R.id.tv_customer_detail_address);
        tv_customer_credit_code = findViewById(R.id.tv_customer_credit_code);
        tv_customer_linkman.setText(bean.getContact());
        tv_customer_type.setText(bean.getCustomerType());
        // The source row always shows the same fixed label instead of a value from the bean.
        tv_customer_source.setText("SCP查询");
        tv_customer_no.setText(bean.getCode());
        tv_customer_name.setText(bean.getName());
        // Province, city and county are joined directly, with no separator between them.
        tv_customer_address.setText(bean.getProvince() + bean.getCity() + bean.getCounty());
        tv_customer_phone.setText(bean.getMobileNo());
        // The street-level address gets its own row, apart from the joined region text above.
        tv_customer_detail_address.setText(bean.getAddress());
        tv_customer_credit_code.setText(bean.getCreditCode());
        tv_customer_large_area.setText(bean.getRegion());
        // Shows the status text exactly as the bean holds it.
        tv_customer_state.setText(bean.getStatus());
    }
}
