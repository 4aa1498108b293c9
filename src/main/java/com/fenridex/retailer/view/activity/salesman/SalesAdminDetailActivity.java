/*
 * Shows one customer record passed in under the intent extra "data" and lets the salesman approve
 * or reject it, switch it between usable and disabled, or confirm it against a searched credit
 * code. The screen has two modes, chosen by the static SalesCustomerAdminActivity.customerSource:
 * "0" reads the organ fields and posts to the second host's .do endpoints, and any other value
 * reads the customer fields and posts to the first host's rtci endpoints. The second mode also
 * loads extra detail, crop choices and principal choices. Choices returned by the crop, principal
 * and date pickers are held in cropId, principalCode and startCoopYear until approveBZT sends
 * them. A write the server accepts sets RESULT_OK and finishes the screen; identifyCustomerAction
 * and identifyCustomer also show the server's message first.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.CustomerAddSearchActivity;
import com.fenridex.retailer.view.activity.complaint.PhotoViewActivity;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.salesman.bean.CustomerDetailData;
import com.fenridex.retailer.view.activity.salesman.bean.ParamData;
import com.fenridex.retailer.view.activity.salesman.bean.QueryEndUserData;
import com.fenridex.retailer.view.activity.salesman.bean.QueryParentOrganData;
import com.fenridex.retailer.view.activity.salesman.bean.QuerySsPrData;
import com.fenridex.retailer.view.activity.salesman.dialog.QueryParentOrganDialog;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.DateTimeHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Implements the parent-organ dialog's listener so that a click in that dialog continues the
 * approval started by queryParentOrganAction.
 */
public class SalesAdminDetailActivity extends AppBaseActivity implements QueryParentOrganDialog.OnDialogClickListener {
    private TextView tv_customer_type, tv_customer_source, tv_customer_state, tv_customer_no, tv_customer_name, tv_customer_credit_code
            , tv_customer_large_area, tv_customer_linkman, tv_customer_phone, tv_customer_address, tv_customer_detail_address
            , tv_customer_goods_source, tv_start_coop_time, tv_coop_time, tv_crops, tv_target, tv_principal;
    private EditText et_appeal_tips;
    private Button btn_reject, btn_pass;
    /**
     * Built on the first tap of iv_more and reused after that, so its menu items reflect
     * customerBean as it was at that first tap.
     */
    private PopupWindow morePopupwindow;
    private ImageView iv_more, iv_verify, iv_useable;
    private LinearLayout layout_goods_source, layout_coop_time, layout_start_coop_time, layout_crops,
            layout_target, layout_principal, layout_attachment,
            layout_appeal_tips, layout_appeal_button;
    private SimpleDraweeView simpleDraweeView1, simpleDraweeView2, simpleDraweeView3, simpleDraweeView4;
    /**
     * Set to "1" by btn_pass or "2" by btn_reject just before appealCustomer. approve sends it
     * unchanged, while approveBZT adds one to it. It stays empty until a button sets it.
     */
    private String isApprove = "";
    /**
     * The record being shown, read once from the intent in initView. Every request takes its organ
     * or customer id from it.
     */
    private QueryEndUserData.ReturnDataBean customerBean;
    /**
     * Each stays empty until the matching picker returns, except cropId, which initData seeds from
     * the record. approveBZT sends each one only when it is non-empty.
     */
    private String startCoopYear = "", cropId = "", principalCode = "";
    /**
     * Filled by param() and handed to the crop selection screen. It can still be empty if the row
     * is tapped before that request returns.
     */
    List<ParamData.ReturnDataBean.DataBean> cropList = new ArrayList<>();
    /**
     * Null until querySsPr gets return code 0. That request runs only for audit status "1", and
     * the principal row checks this field before opening its selector.
     */
    QuerySsPrData querySsPrData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_sales_admin_detail);
    }

    @Override
    protected void initView() {
        setHeader(getString(R.string.str_menu_item_customer_manage_detail), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        // The caller must put a QueryEndUserData.ReturnDataBean under "data", because initData
        // dereferences it straight away.
        customerBean = (QueryEndUserData.ReturnDataBean) getIntent().getSerializableExtra("data");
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
        et_appeal_tips = findViewById(R.id.et_appeal_tips);
        btn_reject = findViewById(R.id.btn_reject);
        btn_pass = findViewById(R.id.btn_pass);
        tv_customer_credit_code = findViewById(R.id.tv_customer_credit_code);
        layout_goods_source = findViewById(R.id.layout_goods_source);
        tv_customer_goods_source = findViewById(R.id.tv_customer_goods_source);
        tv_start_coop_time = findViewById(R.id.tv_start_coop_time);
        layout_coop_time = findViewById(R.id.layout_coop_time);
        layout_start_coop_time = findViewById(R.id.layout_start_coop_time);
        layout_crops = findViewById(R.id.layout_crops);
        layout_target = findViewById(R.id.layout_target);
        tv_coop_time = findViewById(R.id.tv_coop_time);
        tv_crops = findViewById(R.id.tv_crops);
        tv_target = findViewById(R.id.tv_target);
        layout_principal = findViewById(R.id.layout_principal);
        tv_principal = findViewById(R.id.tv_principal);
        layout_attachment = findViewById(R.id.layout_attachment);
        layout_appeal_tips = findViewById(R.id.layout_appeal_tips);
        layout_appeal_button = findViewById(R.id.layout_appeal_button);
        simpleDraweeView1 = findViewById(R.id.simpleDraweeView1);
        simpleDraweeView2 = findViewById(R.id.simpleDraweeView2);
        simpleDraweeView3 = findViewById(R.id.simpleDraweeView3);
        simpleDraweeView4 = findViewById(R.id.simpleDraweeView4);
        iv_more = findViewById(R.id.iv_more);
        iv_verify = findViewById(R.id.iv_verify);
        iv_useable = findViewById(R.id.iv_useable);
        // Runs last, after every view field above is bound, because initData writes to nearly all
        // of them.
        initData();
    }

    /**
     * Fills the views from customerBean. Each mode has its own fields, state colours and editable
     * rows, and the last lines apply to both modes. In the second mode it also starts the detail
     * and crop-parameter requests.
     */
    private void initData() {
        // Pre-fills the opinion box with the stored remark. The pending cases below clear it again
        // so that the reviewer starts from an empty box.
        et_appeal_tips.setText(customerBean.getRemark());
        // Organ mode hides every BZT-only row, so only the shared fields remain visible.
        if ("0".equals(SalesCustomerAdminActivity.customerSource)) {
            layout_principal.setVisibility(View.GONE);
            layout_goods_source.setVisibility(View.GONE);
            layout_target.setVisibility(View.GONE);
            layout_crops.setVisibility(View.GONE);
            layout_coop_time.setVisibility(View.GONE);
            layout_start_coop_time.setVisibility(View.GONE);
            layout_attachment.setVisibility(View.GONE);
            // statusId "0" is pending and keeps the box and buttons active. "1" shows the
            // more-menu, and "1", "2" and "3" all lock the box and hide the buttons. Any other
            // value matches no case and leaves the layout defaults as they are.
            switch (customerBean.getStatusId()) {
                case "0":
                    tv_customer_state.setTextColor(getResources().getColor(R.color.c_blue1));
                    tv_customer_state.setText("审核中");
                    et_appeal_tips.setText("");
                    break;
                case "1":
                    iv_more.setVisibility(View.VISIBLE);
                    tv_customer_state.setTextColor(getResources().getColor(R.color.c_green));
                    tv_customer_state.setText(customerBean.getStatusName());
                    et_appeal_tips.setEnabled(false);
                    layout_appeal_button.setVisibility(View.GONE);
                    // The box is disabled here, so with no stored remark the hint is the only text
                    // it shows.
                    if (TextUtils.isEmpty(customerBean.getRemark())) {
                        et_appeal_tips.setHint("暂无审核意见");
                    }
                    break;
                case "2":
                case "3":
                    tv_customer_state.setTextColor(getResources().getColor(R.color.c_red));
                    tv_customer_state.setText(customerBean.getStatusName());
                    et_appeal_tips.setEnabled(false);
                    layout_appeal_button.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(customerBean.getRemark())) {
                        et_appeal_tips.setHint("暂无审核意见");
                    }
                    break;
            }
            // Organ mode takes the contact from getName, and the BZT branch below takes it from
            // getContact.
            tv_customer_linkman.setText(customerBean.getName());
            tv_customer_type.setText(customerBean.getOrganTypeName());
            tv_customer_source.setText("SCP新建下游客户");
            tv_customer_no.setText(customerBean.getOrganCode());
            tv_customer_name.setText(customerBean.getOrganName());
            tv_customer_address.setText(customerBean.getProvinceName() + customerBean.getCityName() + customerBean.getAreaName());
        } else {
            // auditStatus "1" is pending, stays editable and loads the principal list. "2" is
            // approved and shows the usable icon and the more-menu. "3" is rejected and read-only.
            switch (customerBean.getAuditStatus()) {
                case "1":
                    tv_customer_state.setTextColor(getResources().getColor(R.color.c_blue1));
                    et_appeal_tips.setText("");
                    querySsPr();
                    break;
                case "2":
                    iv_useable.setVisibility(View.VISIBLE);
                    // Only usableStatus "2" shows the disabled icon, and any other value, empty
                    // included, shows the enabled icon. The write-off menu item and its click
                    // handler make the same split.
                    if ("2".equals(customerBean.getUsableStatus())) {
                        iv_useable.setImageResource(R.drawable.icon_useable_no);
                    } else {
                        iv_useable.setImageResource(R.drawable.icon_useable_yes);
                    }
                    iv_more.setVisibility(View.VISIBLE);
                    tv_customer_state.setTextColor(getResources().getColor(R.color.c_green));
                    et_appeal_tips.setEnabled(false);
                    layout_appeal_button.setVisibility(View.GONE);
                    // In this same state (source "1", audit "2"), onClick routes these two buttons
                    // to setUsableStatus instead of an audit call.
                    if ("1".equals(SalesCustomerAdminActivity.customerSource)) {
                        btn_reject.setText("禁用");
                        btn_pass.setText("起用");
                    }
                    if (TextUtils.isEmpty(customerBean.getRemark())) {
                        et_appeal_tips.setHint("暂无审核意见");
                    }
                    break;
                case "3":
                    tv_customer_state.setTextColor(getResources().getColor(R.color.c_red));
                    et_appeal_tips.setEnabled(false);
                    layout_appeal_button.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(customerBean.getRemark())) {
                        et_appeal_tips.setHint("暂无审核意见");
                    }
                    break;
            }
            tv_customer_linkman.setText(customerBean.getContact());
            // Every audit status gets its text from the record, and the switch above has only set
            // the colour.
            tv_customer_state.setText(customerBean.getAuditStatusName());
            tv_customer_type.setText(customerBean.getCustomerTypeName());
            tv_customer_source.setText("BZT零售商/大农户");
            tv_customer_no.setText(customerBean.getCustomerId());
            tv_customer_name.setText(customerBean.getCustomerName());
            tv_customer_address.setText(customerBean.getProvinceName() + customerBean.getCityName() + customerBean.getCountyName());
            tv_principal.setText(customerBean.getPrincipalName());
            tv_start_coop_time.setText(customerBean.getStartCoopYear());
            // The year suffix is added only when a duration exists, so an empty duration leaves
            // the field blank.
            if (!TextUtils.isEmpty(customerBean.getCoopDuration())) {
                tv_coop_time.setText(customerBean.getCoopDuration() + "年");
            }
            tv_crops.setText(customerBean.getCrops());
            // Each image address is the first host plus the record's relative path. An empty path
            // still yields an address, so the click handlers test the path itself before opening
            // the viewer.
            simpleDraweeView1.setImageURI("https://api-one.example/" + customerBean.getImageUri());
            simpleDraweeView2.setImageURI("https://api-one.example/" + customerBean.getPoaUri());
            simpleDraweeView3.setImageURI("https://api-one.example/" + customerBean.getIdCardBackUri());
            simpleDraweeView4.setImageURI("https://api-one.example/" + customerBean.getIdCardUri());

            // The crop row becomes a picker only while pending and for customer types other than
            // "5". This matches approveBZT, which does not require crops for type "5".
            if ("1".equals(customerBean.getAuditStatus()) && !"5".equals(customerBean.getCustomerType())) {
                ImageView iv_arrow_crops = findViewById(R.id.iv_arrow_crops);
                iv_arrow_crops.setVisibility(View.VISIBLE);
                layout_crops.setOnClickListener(this);
            } else {
                // Clearing the hint lets a read-only row show blank instead of the layout's
                // prompt.
                tv_crops.setHint("");
            }

            // The principal and start-year rows can be edited only while the record is pending,
            // and they get their click listeners only here.
            if ("1".equals(customerBean.getAuditStatus())) {
                ImageView iv_arrow_principal = findViewById(R.id.iv_arrow_principal);
                iv_arrow_principal.setVisibility(View.VISIBLE);
                layout_principal.setOnClickListener(this);

                ImageView iv_arrow_start_coop_time = findViewById(R.id.iv_arrow_start_coop_time);
                iv_arrow_start_coop_time.setVisibility(View.VISIBLE);
                layout_start_coop_time.setOnClickListener(this);
            } else {
                tv_principal.setHint("");
                tv_start_coop_time.setHint("");
            }

            // Seeding from the record means an approval without a new crop selection still sends
            // the existing crop id.
            cropId = customerBean.getCropId();

            // Both requests start together. getBZTDetail later overwrites the region that is set
            // from the record at the end of this method.
            getBZTDetail();
            param();
        }

        // The verified badge shows only for isValidated "1", in both modes.
        if ("1".equals(customerBean.getIsValidated())) {
            iv_verify.setVisibility(View.VISIBLE);
        } else {
            iv_verify.setVisibility(View.GONE);
        }

        tv_customer_phone.setText(customerBean.getMobile());
        tv_customer_detail_address.setText(customerBean.getAddress());
        tv_customer_credit_code.setText(customerBean.getCreditCode());
        // Set from the record right away. In the BZT mode this is a placeholder until
        // getBZTDetail's response replaces it.
        tv_customer_large_area.setText(customerBean.getRegionName());
    }


    /**
     * The crop, principal and start-year rows are not registered here; initData registers them
     * only in the pending BZT case.
     */
    @Override
    protected void setListener() {
        btn_pass.setOnClickListener(this);
        btn_reject.setOnClickListener(this);
        simpleDraweeView1.setOnClickListener(this);
        simpleDraweeView2.setOnClickListener(this);
        simpleDraweeView3.setOnClickListener(this);
        simpleDraweeView4.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    /**
     * Shows the menu anchored to iv_more. Before API 24 it drops straight below the icon. From API
     * 24 on, x is shifted by -120dp and y by the icon's screen y minus 40dp. For example, an icon
     * at screen y 300px on a density-3 screen gives a y offset of 300 - 120 = 180px.
     */
    private void popupShow(PopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(iv_more, 0, 0);
        } else {
            int[] location = new int[2];
            iv_more.getLocationOnScreen(location);
            int height = location[1];
            popupWindow.showAsDropDown(iv_more, CommonHelper.dp2px(SalesAdminDetailActivity.this, -120),
                    height - CommonHelper.dp2px(SalesAdminDetailActivity.this, 40));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                // The first tap inflates the menu and sets each item's visibility from
                // customerBean. Later taps only toggle the same window.
                if (morePopupwindow == null) {
                    View contentView = LayoutInflater.from(SalesAdminDetailActivity.this).inflate(R.layout.popupwindown_more_title_right, null);
                    TextView tv_write_off = contentView.findViewById(R.id.tv_write_off);
                    TextView tv_verify = contentView.findViewById(R.id.tv_verify);
                    // Verify is offered for organ type "3" in organ mode, and for customer types
                    // "4" or "12" otherwise.
                    if ("0".equals(SalesCustomerAdminActivity.customerSource)) {
                        if ("3".equals(customerBean.getOrganType())) {
                            tv_verify.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ("4".equals(customerBean.getCustomerType()) || "12".equals(customerBean.getCustomerType())) {
                            tv_verify.setVisibility(View.VISIBLE);
                        }
                        // The write-off item appears only for approved BZT records. Its label and
                        // icon offer the opposite of the current usableStatus: "2" offers enabling
                        // and anything else offers closing.
                        if ("2".equals(customerBean.getAuditStatus())) {
                            tv_write_off.setVisibility(View.VISIBLE);
                            if ("2".equals(customerBean.getUsableStatus())) {
                                tv_write_off.setText("启用");
                                tv_write_off.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_qiyong), null, null, null);
                            } else {
                                tv_write_off.setText("关闭");
                                tv_write_off.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_zhuxiao), null, null, null);
                            }
                        }
                    }
                    tv_write_off.setOnClickListener(this);
                    tv_verify.setOnClickListener(this);
                    morePopupwindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Touches outside the window can dismiss it, and a second tap on iv_more
                    // dismisses it explicitly.
                    morePopupwindow.setOutsideTouchable(true);
                    popupShow(morePopupwindow);
                } else {
                    if (morePopupwindow.isShowing()) {
                        morePopupwindow.dismiss();
                    } else {
                        popupShow(morePopupwindow);
                    }
                }
                break;
            case R.id.tv_write_off:
                // Sends the opposite of the current status: "2" becomes "1", and any other value
                // becomes "2".
                if ("2".equals(customerBean.getUsableStatus())) {
                    setUsableStatus("1");
                } else {
                    setUsableStatus("2");
                }
                // The window closes as soon as the request is sent. setUsableStatus finishes the
                // screen itself if the change succeeds.
                morePopupwindow.dismiss();
                break;
            case R.id.tv_verify:
                // Opens the search screen with request code 10. The credit code it returns is
                // handled in onActivityResult.
                lookForCustomer();
                morePopupwindow.dismiss();
                break;
            case R.id.simpleDraweeView1:
                // An empty path shows a no-image toast and returns before any viewer is opened.
                // Otherwise the viewer gets the same address that initData loaded.
                if (TextUtils.isEmpty(customerBean.getImageUri())) {
                    MyDialog.showToast(SalesAdminDetailActivity.this, "暂无图片");
                    return;
                }
                startActivity(new Intent(SalesAdminDetailActivity.this, PhotoViewActivity.class).putExtra("imageUrl", "https://api-one.example/" + customerBean.getImageUri()));
                break;
            case R.id.simpleDraweeView2:
                if (TextUtils.isEmpty(customerBean.getPoaUri())) {
                    MyDialog.showToast(SalesAdminDetailActivity.this, "暂无图片");
                    return;
                }
                startActivity(new Intent(SalesAdminDetailActivity.this, PhotoViewActivity.class).putExtra("imageUrl", "https://api-one.example/" + customerBean.getPoaUri()));
                break;
            case R.id.simpleDraweeView3:
                if (TextUtils.isEmpty(customerBean.getIdCardBackUri())) {
                    MyDialog.showToast(SalesAdminDetailActivity.this, "暂无图片");
                    return;
                }
                startActivity(new Intent(SalesAdminDetailActivity.this, PhotoViewActivity.class).putExtra("imageUrl", "https://api-one.example/" + customerBean.getIdCardBackUri()));
                break;
            case R.id.simpleDraweeView4:
                if (TextUtils.isEmpty(customerBean.getIdCardUri())) {
                    MyDialog.showToast(SalesAdminDetailActivity.this, "暂无图片");
                    return;
                }
                startActivity(new Intent(SalesAdminDetailActivity.this, PhotoViewActivity.class).putExtra("imageUrl", "https://api-one.example/" + customerBean.getIdCardUri()));
                break;
            case R.id.btn_reject:
                // For an approved BZT record this button disables the customer through
                // setUsableStatus("2"). In every other case it records a rejection ("2") and
                // starts the audit flow.
                if ("1".equals(SalesCustomerAdminActivity.customerSource) && "2".equals(customerBean.getAuditStatus())) {
                    setUsableStatus("2");
                } else {
                    isApprove = "2";
                    appealCustomer();
                }
                break;
            case R.id.btn_pass:
                // Mirrors btn_reject: it enables the customer ("1") when the record is approved,
                // and otherwise records a pass ("1") and starts the audit flow.
                if ("1".equals(SalesCustomerAdminActivity.customerSource) && "2".equals(customerBean.getAuditStatus())) {
                    setUsableStatus("1");
                } else {
                    isApprove = "1";
                    appealCustomer();
                }
                break;
            case R.id.layout_crops:
                Intent intent = new Intent(this, SelectCropsActivity.class);
                // Passes every crop choice and the current cropId for preselection, with the
                // result coming back under request code 20.
                intent.putExtra("cropsList", (Serializable) cropList);
                intent.putExtra("crops", cropId);
                intent.putExtra("from", "detail");
                startActivityForResult(intent, 20);
                break;
            case R.id.layout_principal:
                // Covers three cases: no response yet, a response with no list, and an empty list.
                if (querySsPrData == null || querySsPrData.getReturnData() == null || querySsPrData.getReturnData().size() == 0) {
                    MyDialog.showToast(getApplication(), "暂无负责人数据");
                    return;
                }
                Intent intent1 = new Intent(this, SelectPrincipalActivity.class);
                intent1.putExtra("ssPr", (Serializable) querySsPrData.getReturnData());
                // Request code 30. The selected code and name come back in onActivityResult.
                startActivityForResult(intent1, 30);
                break;
            case R.id.layout_start_coop_time:
                showDate();
                break;
        }
    }

    /**
     * Pre-fills the search screen with the organ name in organ mode or the customer name
     * otherwise. The result arrives under request code 10.
     */
    private void lookForCustomer() {
        Bundle bundle = new Bundle();
        if ("0".equals(SalesCustomerAdminActivity.customerSource))
            bundle.putString("organName", customerBean.getOrganName());
        else
            bundle.putString("organName", customerBean.getCustomerName());
        openActivityForResult(this, CustomerAddSearchActivity.class, 10, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any code not listed here is ignored, and so is any result other than RESULT_OK. On
        // RESULT_OK, data is read without a null check.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String creditCode = data.getStringExtra("creditCode");
            // Sends the searched credit code to whichever identify endpoint matches the current
            // mode.
            if ("0".equals(SalesCustomerAdminActivity.customerSource)) {
                identifyCustomerAction(creditCode);
            } else {
                identifyCustomer(creditCode);
            }
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            String crops = data.getStringExtra("cropsName");
            // Replaces the seeded crop id, so approveBZT sends the new selection.
            cropId = data.getStringExtra("crops");
            tv_crops.setText(crops);
        } else if (requestCode == 30 && resultCode == RESULT_OK) {
            // Held for approveBZT, which sends it only when it is non-empty.
            principalCode = data.getStringExtra("code");
            tv_principal.setText(data.getStringExtra("name"));
        }
    }

    /**
     * Organ mode goes through the parent-organ check before approving. BZT mode audits directly.
     */
    private void appealCustomer() {
        if ("0".equals(SalesCustomerAdminActivity.customerSource)) {
            queryParentOrganAction();
        } else {
            approveBZT();
        }
    }

    /**
     * A rejection needs a trimmed opinion of 1 to 255 characters, and a pass skips that check. It
     * then asks the server for the organ's parents. More than one parent shows a confirmation
     * dialog, and any other outcome, non-zero return codes included, goes straight to approve. A
     * network error is only logged, so nothing is submitted.
     */
    private void queryParentOrganAction() {
        final String appeal_tips = et_appeal_tips.getText().toString().trim();
        if (isApprove.equals("2")) {
            if (TextUtils.isEmpty(appeal_tips)) {
                MyDialog.showToast(getApplication(), "请输入审核意见");
                return;
            } else if (appeal_tips.length() > 255) {
                MyDialog.showToast(getApplication(), "审核意见不能超过255个字");
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("organId", customerBean.getOrganId());

        OkHttpUtils.post().url("https://api-two.example/RTCI/salesman/queryParentOrganAction.do").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                BaseData baseData = new Gson().fromJson(response, BaseData.class);
                if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                    QueryParentOrganData queryParentOrganData = new Gson().fromJson(response, QueryParentOrganData.class);
                    // The threshold is more than one. Two parents give a dialog listing both
                    // names, each on its own line, and a single parent or an empty list goes
                    // straight to approve.
                    if (queryParentOrganData.getReturnData() != null && queryParentOrganData.getReturnData().size() > 1) {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (QueryParentOrganData.ReturnDataBean dataBean : queryParentOrganData.getReturnData()) {
                            stringBuffer.append(dataBean.getOrganname());
                            stringBuffer.append("\n");
                        }
                        QueryParentOrganDialog dialog = new QueryParentOrganDialog(SalesAdminDetailActivity.this, SalesAdminDetailActivity.this);
                        // The leading newline puts the first name on its own line beneath the
                        // dialog's existing text.
                        dialog.setInfo("\n" + stringBuffer.toString());
                        dialog.show();
                    } else {
                        //调用审批接口
                        approve();
                    }
                } else {
                    // A failed parent lookup does not block the audit; it still proceeds to
                    // approve.
                    approve();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(SalesAdminDetailActivity.this, "", "正在获取数据，请稍候……");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Posts the organ audit with auditResult equal to isApprove ("1" pass, "2" reject). The remark
     * is sent only when non-empty. Return code 0 sets RESULT_OK and finishes, and any other code
     * shows the server's message.
     */
    private void approve() {
        final String appeal_tips = et_appeal_tips.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("optType", "2");
        if (!TextUtils.isEmpty(appeal_tips))
            params.put("remark", appeal_tips);
        params.put("organId", customerBean.getOrganId());
        params.put("auditResult", isApprove);
        OkHttpUtils.post().url("https://api-two.example/RTCI/salesman/auditEndUserAction.do").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                MyDialog.showToast(SalesAdminDetailActivity.this, "审核失败，请检查网络后重试");
            }

            @Override
            public void onResponse(String response) {
                BaseData baseData = new Gson().fromJson(response, BaseData.class);
                if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                    MyDialog.showToast(getApplication(), "审核成功");
                    Intent intent1 = new Intent();
                    setResult(RESULT_OK, intent1);
                    finish();
                } else {
                    MyDialog.showToast(SalesAdminDetailActivity.this, baseData.getReturnMsg());
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(SalesAdminDetailActivity.this, "", "正在获取数据，请稍候……");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Whatever view or code the dialog reports, this continues to approve with the isApprove value
     * set before the parent query.
     */
    @Override
    public void onDialogClick(View v, String code) {
        approve();
    }


    /**
     * Maps the button choice to a server result code, checks the fields that choice requires, then
     * posts the BZT audit. isApprove must already be "1" or "2", because parseInt of the initial
     * empty string throws.
     */
    private void approveBZT() {
        final String appeal_tips = et_appeal_tips.getText().toString().trim();

        // Worked example: pass sets isApprove "1", so auditResult is 2; reject sets "2", so
        // auditResult is 3. setUsableStatus also sends 2 to keep a record approved.
        int auditResult = Integer.parseInt(isApprove) + 1;

        // Rejection (3) needs a trimmed opinion of 1 to 255 characters. A pass skips this check.
        if ("3".equals(auditResult + "")) {
            if (TextUtils.isEmpty(appeal_tips)) {
                MyDialog.showToast(getApplication(), "请输入审核意见");
                return;
            } else if (appeal_tips.length() > 255) {
                MyDialog.showToast(getApplication(), "审核意见不能超过255个字");
                return;
            }
        }

        if (!"3".equals(auditResult + "")) {
            // A pass needs a crop, taken from either the record's crop names or cropId, unless the
            // customer type is "5", whose crop row is never editable.
            if (TextUtils.isEmpty(customerBean.getCrops()) && TextUtils.isEmpty(cropId) && !"5".equals(customerBean.getCustomerType())) {
                MyDialog.showToast(getApplication(), "请选择主营作物");
                return;
            }
            if (!"3".equals(auditResult + "")) {
                // A pass also needs a start year, taken from either the record or the date picker.
                if (TextUtils.isEmpty(customerBean.getStartCoopYear()) && TextUtils.isEmpty(startCoopYear)) {
                    MyDialog.showToast(getApplication(), "请选择合作起始时间");
                    return;
                }
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("username", MyApp.getSharedUserName());
        params.put("password", MyApp.getSharedPassword());
        params.put("optType", "2");
        // Unlike approve, the remark is always sent here, even when empty.
        params.put("remark", appeal_tips);
        params.put("customerId", customerBean.getCustomerId());
        params.put("auditResult", auditResult + "");
        // An audit always sends usable status "1"; only setUsableStatus sends "2".
        params.put("usableStatus", "1");
        // These optional fields are left out of the request when empty.
        if (!TextUtils.isEmpty(customerBean.getPoaStatus()))
            params.put("poaStatus", customerBean.getPoaStatus());
        if (!TextUtils.isEmpty(cropId))
            params.put("cropId", cropId);
        if (!TextUtils.isEmpty(startCoopYear))
            params.put("startCoopYear", startCoopYear);
        if (!TextUtils.isEmpty(principalCode)) {
            params.put("principalCode", principalCode);
        }

        OkHttpUtils.post().url("https://api-one.example//api/rtci/auditBztCustomer").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                MyDialog.showToast(SalesAdminDetailActivity.this, "审核失败，请检查网络后重试");
            }

            @Override
            public void onResponse(String response) {
                BaseData baseData = new Gson().fromJson(response, BaseData.class);
                if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                    MyDialog.showToast(getApplication(), "审核成功");
                    Intent intent1 = new Intent();
                    setResult(RESULT_OK, intent1);
                    finish();
                } else {
                    MyDialog.showToast(SalesAdminDetailActivity.this, baseData.getReturnMsg());
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(SalesAdminDetailActivity.this, "", "正在获取数据，请稍候……");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Loads goods sources and per-brand targets for the BZT record and renders each as
     * newline-separated text. It also replaces the region shown from the record. A non-zero return
     * code shows the server's message and leaves those fields untouched.
     */
    private void getBZTDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("username", MyApp.getSharedUserName());
        params.put("password", MyApp.getSharedPassword());
        params.put("customerId", customerBean.getCustomerId());

        OkHttpUtils.post().url("https://api-one.example//api/rtci/queryBztCustomerDetail").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                BaseData baseData = new Gson().fromJson(response, BaseData.class);
                if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                    CustomerDetailData customerDetailData = new Gson().fromJson(response, CustomerDetailData.class);
                    // On return code 0, the detail object and both lists are used without null
                    // checks.
                    List<CustomerDetailData.ReturnDataBean.SourcesBean> sourcesBeanList = customerDetailData.getReturnData().getSources();
                    List<CustomerDetailData.ReturnDataBean.TargetsBean> targetsBeanList = customerDetailData.getReturnData().getTargets();
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < sourcesBeanList.size(); i++) {
                        // The last source is written without a trailing newline, so sources A and
                        // B become "A\nB".
                        if (sourcesBeanList.size() == (i + 1)) {
                            stringBuffer.append(sourcesBeanList.get(i).getName());
                        } else {
                            stringBuffer.append(sourcesBeanList.get(i).getName());
                            stringBuffer.append("\n");
                        }
                    }
                    StringBuffer targetBuffer = new StringBuffer();
                    // The total-amount line is written only when the record has an annual
                    // purchasing target.
                    if (!TextUtils.isEmpty(customerBean.getAnnualPurchasingTarget())) {
                        targetBuffer.append("总金额");
                        targetBuffer.append("：");
                        targetBuffer.append(customerBean.getAnnualPurchasingTarget());
                        targetBuffer.append(" 元");
                    }
                    // A newline separates the total line from the brand lines, and it is added
                    // only when at least one brand exists.
                    if (targetsBeanList.size() > 0) {
                        targetBuffer.append("\n");
                    }
                    // Each brand becomes "name：target 升/公斤", one per line with no newline after
                    // the last. Brands X at 10 and Y at 20 give two lines.
                    for (int i = 0; i < targetsBeanList.size(); i++) {
                        if (targetsBeanList.size() == (i + 1)) {
                            targetBuffer.append(targetsBeanList.get(i).getBrandName());
                            targetBuffer.append("：");
                            targetBuffer.append(targetsBeanList.get(i).getTarget());
                            targetBuffer.append(" 升/公斤");
                        } else {
                            targetBuffer.append(targetsBeanList.get(i).getBrandName());
                            targetBuffer.append("：");
                            targetBuffer.append(targetsBeanList.get(i).getTarget());
                            targetBuffer.append(" 升/公斤\n");
                        }
                    }
                    tv_customer_goods_source.setText(stringBuffer.toString());
                    tv_target.setText(targetBuffer.toString());
                    // The region from the detail response replaces the one initData set from the
                    // record.
                    tv_customer_large_area.setText(customerDetailData.getReturnData().getRegion());
                } else {
                    MyDialog.showToast(SalesAdminDetailActivity.this, baseData.getReturnMsg());
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(SalesAdminDetailActivity.this, "", "正在获取数据，请稍候……");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Reuses the BZT audit endpoint with auditResult "2", which is the same value approveBZT sends
     * for a pass, together with the new usable status. The remark comes from the stored record,
     * not the edit box. Success sets RESULT_OK and finishes.
     */
    private void setUsableStatus(String status) {
        Map<String, String> params = new HashMap<>();
        params.put("username", MyApp.getSharedUserName());
        params.put("password", MyApp.getSharedPassword());
        params.put("customerId", customerBean.getCustomerId());
        if (!TextUtils.isEmpty(customerBean.getRemark()))
            params.put("remark", customerBean.getRemark());

        params.put("auditResult", "2");
        params.put("usableStatus", status);

        OkHttpUtils.post().url("https://api-one.example//api/rtci/auditBztCustomer").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                MyDialog.showToast(SalesAdminDetailActivity.this, "可用状态修改失败，请检查网络后重试");
            }

            @Override
            public void onResponse(String response) {
                BaseData baseData = new Gson().fromJson(response, BaseData.class);
                if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                    MyDialog.showToast(getApplication(), "可用状态修改成功");
                    Intent intent1 = new Intent();
                    setResult(RESULT_OK, intent1);
                    finish();
                } else {
                    MyDialog.showToast(SalesAdminDetailActivity.this, baseData.getReturnMsg());
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(SalesAdminDetailActivity.this, "", "正在获取数据，请稍候……");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Organ-mode identify call, sending the organ id, the organ name and the credit code picked on
     * the search screen. The server's message is shown whatever the outcome, and only return code
     * 0 finishes the screen. Network errors are only logged.
     */
    private void identifyCustomerAction(String creditCode) {
        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("organId", customerBean.getOrganId());
        params.put("organName", customerBean.getOrganName());
        params.put("creditCode", creditCode);

        OkHttpUtils.post().url("https://api-two.example/RTCI/phone/identifyCustomerAction.do").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                BaseData baseData = new Gson().fromJson(response, BaseData.class);
                MyDialog.showToast(SalesAdminDetailActivity.this, baseData.getReturnMsg());
                if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                    Intent intent1 = new Intent();
                    setResult(RESULT_OK, intent1);
                    finish();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(SalesAdminDetailActivity.this, "", "正在获取数据，请稍候……");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * BZT-mode counterpart of identifyCustomerAction, sending the customer id and name instead of
     * the organ fields. It handles the response the same way.
     */
    private void identifyCustomer(String creditCode) {
        Map<String, String> params = new HashMap<>();
        params.put("username", MyApp.getSharedUserName());
        params.put("password", MyApp.getSharedPassword());
        params.put("customerId", customerBean.getCustomerId());
        params.put("customerName", customerBean.getCustomerName());
        params.put("creditCode", creditCode);

        OkHttpUtils.post().url("https://api-one.example//api/rtci/identifyCustomer").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                BaseData baseData = new Gson().fromJson(response, BaseData.class);
                MyDialog.showToast(SalesAdminDetailActivity.this, baseData.getReturnMsg());
                if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                    Intent intent1 = new Intent();
                    setResult(RESULT_OK, intent1);
                    finish();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(SalesAdminDetailActivity.this, "", "正在获取数据，请稍候……");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    //主营作物参数
    private void param() {
        // Fetches the crop choices for the crop selection screen. A non-zero return code leaves
        // cropList empty.
        OkHttpUtils.post().url("https://api-one.example//api/rtci/customer/param")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                int code = Integer.parseInt(new Gson().fromJson(response, BaseData.class).getReturnCode());
                if (code == 0) {
                    ParamData paramData = new Gson().fromJson(response, ParamData.class);
                    // Crops are added only when both the parsed object and its return data exist.
                    if (paramData != null && paramData.getReturnData() != null) {
                        cropList.addAll(paramData.getReturnData().getCrops());
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                // Clearing here, before the request goes out, means another call replaces the list
                // rather than adding duplicate entries.
                cropList.clear();
                super.onBefore(request);
                MyDialog.showProgressDialog(SalesAdminDetailActivity.this, "", "正在获取数据，请稍候……");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Loads the principal choices for a pending record and keeps them only on return code 0. This
     * is the only handler here that catches parse errors, and it shows the exception message as a
     * toast.
     */
    private void querySsPr() {
        OkHttpUtils.post().url("https://api-one.example//api/rtci/querySsPr")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("password", MyApp.getSharedPassword())
                .addParams("username", MyApp.getLoginName())
                .addParams("customerId", customerBean.getCustomerId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                // Covers a malformed JSON body or a non-numeric return code, both of which would
                // otherwise throw out of the callback.
                try {
                    int code = Integer.parseInt(new Gson().fromJson(response, BaseData.class).getReturnCode());
                    if (code == 0) {
                        querySsPrData = new Gson().fromJson(response, QuerySsPrData.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyDialog.showToast(SalesAdminDetailActivity.this, e.getMessage());
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(SalesAdminDetailActivity.this, "", "正在获取数据，请稍候……");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Opens a year-and-month picker that cannot be dismissed by tapping outside. Confirming stores
     * the choice as yyyy-MM in startCoopYear and shows it in the row, and approveBZT reads it from
     * there.
     */
    private void showDate() {
        TimePickerView pvTime = new TimePickerBuilder(SalesAdminDetailActivity.this, (date, v) -> {//选中事件回调
            startCoopYear = DateTimeHelper.formatDate("yyyy-MM", date);
            tv_start_coop_time.setText(startCoopYear);
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消").setSubmitText("确定")
                .setContentTextSize(18).setTitleSize(18).setTitleText("合作起始时间")
                .setOutSideCancelable(false).isCyclic(false)
                .setRangDate(null, Calendar.getInstance())
                .setLabel("年", "月", "日", "时", "分", "秒").isCenterLabel(false).isDialog(true)
                .build();

        // The current row text, from the record or an earlier pick, preselects the wheels. It is
        // parsed with the same yyyy-MM pattern the picker writes.
        String oldTime = tv_start_coop_time.getText().toString().trim();
        if (!TextUtils.isEmpty(oldTime)) {
            Date date = DateTimeHelper.getDate(oldTime, "yyyy-MM");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            pvTime.setDate(calendar);
        }

        pvTime.show();
    }
}
