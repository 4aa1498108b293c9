/*
 * Submits a request to exchange the user's points for a deduction with an upstream BD, using the
 * single type "抵货款". The user picks a BD through SelectBDActivity, then one of its warehouses
 * through SelectWarehouseActivity, and enters a point count. onActivityResult stores each choice,
 * and changing the BD clears the chosen warehouse. confirm reads the usable points from the host
 * IntegralExchangeManageActivity, checks the inputs in order and sends them to
 * applyPointPaymentDeductionAction.do on a background executor. On success the handler resets the
 * form, calls the registered OnGetUsablePointListener and shows a dialog whose remaining balance
 * uses the usablePoint and point values that confirm stored.
 */
package com.fenridex.retailer.view.fragment.integral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.suppport.entity.DeductType;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.IntegralExchangeManageActivity;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.fenridex.retailer.view.activity.SelectBDActivity;
import com.fenridex.retailer.view.activity.SelectWarehouseActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntegralApplayFragment extends AppBaseFragment {

    private TextView tv_bd, tv_bd_warehouse;
    private LinearLayout layout_bd, layout_bd_warehouse;
    private Button btn_reset, btn_comfirm;
    /**
     * Request code for the BD picker; the warehouse picker uses the literal 3, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int RequestCode_Customer = 1;
    LorritraSpinner wsType;
    private EditText et_exchange_num;
    /**
     * Current exchange type id and label; set from types[0] in initWeight and changed by spinner
     * clicks.
     */
    String exchengeType = "";
    String exchengeTypeName = "";
    String warehouseId = "";
    String warehouseName = "";
    /**
     * point and usablePoint are written by confirm and read again by the success handler to
     * compute the remaining balance.
     */
    String point = "";
    int usablePoint = 0;
    String selectedOrganId, selectedOrganName;
    /**
     * Rows of {type id, label}; the spinner position indexes these rows directly.
     */
    String[][] types;
    /**
     * Reused for every warehouse request, so its keys are overwritten each time.
     */
    Bundle bundle;
    OnGetUsablePointListener onGetUsablePointListener;

    /**
     * The success handler calls through this getter, so a listener must be set before a submission
     * succeeds.
     */
    public OnGetUsablePointListener onGetUsablePointListener() {
        return onGetUsablePointListener;
    }

    public void setOnGetUsablePointListener(OnGetUsablePointListener onGetUsablePointListener) {
        this.onGetUsablePointListener = onGetUsablePointListener;
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 处理处理结果
                    String[] returnObject = (String[]) msg.obj;
                    // reset clears only the selections and the input text; warehouseName,
                    // exchengeTypeName, point and usablePoint keep their values, so the message
                    // below can still read them after the reset.
                    reset();
                    onGetUsablePointListener().OnGetUsablePoint();
                    ReminderDialog dialog = new ReminderDialog(getActivity());
                    // Remaining points are computed with BigDecimal from the stored values; for
                    // example, usablePoint 500 and point "120" give "380".
                    dialog.setInfo(String.format("你已成功向%s兑换积分抵%s，使用%s积分，剩余积分%s。", warehouseName,
                            exchengeTypeName, point, new java.math.BigDecimal(usablePoint).subtract(new java.math.BigDecimal(point)).toPlainString()));
                    dialog.show();
                    break;
                // Any other code is an error whose text is element 0 of a String array; -9 still
                // reaches its own case below, because Java matches case labels regardless of their
                // order, and it carries a plain String.
                default:
                    String[] errorObject = (String[]) msg.obj;
                    MyDialog.showToast(getActivity(), errorObject[0]);
                    break;
                case -9:
                    String warn = (String) msg.obj;
                    MyDialog.showToast(getActivity(), warn);
                    break;
            }
            return false;
        }
    });

    public IntegralApplayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IntegralApplayFragment.
     */
    public static IntegralApplayFragment newInstance(String param1, String param2) {
        IntegralApplayFragment fragment = new IntegralApplayFragment();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_integral_applay, container, false);
        initWeight(view);

        return view;
    }

    private void initWeight(View view) {
        // Created here so that the warehouse click can fill it later.
        bundle = new Bundle();
        Gson gson = new Gson();
        List<DeductType> deductTypeList = gson.fromJson(LoginActivity.deductTypes, new TypeToken<List<DeductType>>() {
        }.getType());
        // The spinner offers one fixed type, which is also preselected as the current type.
        types = new String[1][2];
        types[0][0] = "1";
        types[0][1] = "抵货款";

        exchengeType = types[0][0];
        exchengeTypeName = types[0][1];

        layout_bd = (LinearLayout) view.findViewById(R.id.layout_bd);
        layout_bd_warehouse = (LinearLayout) view.findViewById(R.id.layout_bd_warehouse);
        tv_bd = (TextView) view.findViewById(R.id.tv_bd);
        tv_bd_warehouse = (TextView) view.findViewById(R.id.tv_bd_warehouse);
        layout_bd.setOnClickListener(this);
        layout_bd_warehouse.setOnClickListener(this);

        btn_reset = (Button) view.findViewById(R.id.btn_reset);
        btn_comfirm = (Button) view.findViewById(R.id.btn_comfirm);
        btn_reset.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);

        et_exchange_num = (EditText) view.findViewById(R.id.et_exchange_num);

        wsType = (LorritraSpinner) view.findViewById(R.id.wsType);
        wsType.getActvText().setHint("选择类型");
        wsType.getActvText().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getLinearLayout().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);
        // The text field is disabled so it cannot be typed into.
        wsType.getActvText().setEnabled(false);
        wsType.setWeight(0, 89, 0);
        //添加事件Spinner事件监听
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                exchengeType = types[position][0];
                exchengeTypeName = types[position][1];
            }
        });
        bindDataToLorritraSpinner(wsType, types);
    }

    /**
     * Builds the label list from column 1 of each row; a null or empty array gives an empty list.
     */
    private void bindDataToLorritraSpinner(LorritraSpinner wsSpinner, String[][] list) {
        List<String> typeNameList = new ArrayList<>();
        if (list != null && list.length > 0) {
            for (String[] type : list
                    ) {
                typeNameList.add(type[1]);
            }
        }
        // With exactly one label, that label is also set as the spinner prompt.
        if (typeNameList.size() == 1) {
            wsSpinner.setPrompt(typeNameList.get(0));
        }
        ArrayAdapter<String> saPayway = new ArrayAdapter<String>(getActivity(), R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, typeNameList);
        wsSpinner.setAdapter(saPayway);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comfirm:
                confirm();
                break;
            case R.id.btn_reset:
                reset();
                break;
            case R.id.layout_bd:
                Intent intent = new Intent(getActivity(), SelectBDActivity.class);
                intent.putExtra("PARAM_TITLE", "选择上游BD");
                intent.putExtra("PARAM_TITLE_SCAN", "选择上游BD");
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                intent.putExtra("PARAM_CUSTOMER_TYPE", "1");
                startActivityForResult(intent, RequestCode_Customer);
                break;
            case R.id.layout_bd_warehouse:
                // The warehouse list needs a BD; this check reads the BD text, which reset and a
                // BD result keep in step with selectedOrganId.
                if (TextUtils.isEmpty(tv_bd.getText().toString())) {
                    MyDialog.showToast(getActivity(), "请选择机构");
                    return;
                }
                // Extras for SelectWarehouseActivity: the chosen BD id and type "1"; the result
                // comes back under request code 3.
                bundle.putString("organId", selectedOrganId);
                bundle.putString("type", "1");
                openActivityForResult(getActivity(), SelectWarehouseActivity.class, 3, bundle);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is the static Activity constant, read here through the instance.
        if (requestCode == 3 && getActivity().RESULT_OK == resultCode) {
            warehouseId = data.getStringExtra("warehouseId");
            warehouseName = data.getStringExtra("warehouseName");
            // The code is only shown next to the name; it is not stored.
            String warehouseCode = data.getStringExtra("warehouseCode");
            tv_bd_warehouse.setText(warehouseCode + " " + warehouseName);
        } else if (requestCode == RequestCode_Customer && getActivity().RESULT_OK == resultCode) {
            OrganBean organ = SelectCustomerUtils.onScanActivityResult(requestCode, resultCode, data);
            selectedOrganName = organ.getName();
            // A different BD invalidates the warehouse chosen for the previous one, so its id and
            // text are cleared and confirm will require a new pick.
            if (!TextUtils.equals(selectedOrganId, organ.getId())) {
                warehouseId = "";
                tv_bd_warehouse.setText("");
            }
            selectedOrganId = organ.getId();
            tv_bd.setText(selectedOrganId + " " + selectedOrganName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重置内容
     */
    private void reset() {
        // Clears the selections that confirm checks, so a new submission needs a BD, a warehouse
        // and a point count again.
        tv_bd.setText("");
        tv_bd_warehouse.setText("");
        et_exchange_num.setText("");
        selectedOrganId = "";
        warehouseId = "";
    }

    /**
     * 确认兑换
     */
    private void confirm() {
        // Requires the host to be IntegralExchangeManageActivity; its usable-point text is parsed
        // as an int on each confirm, so the value is current.
        usablePoint = Integer.valueOf(((IntegralExchangeManageActivity) getActivity()).getUsablePoint());
        point = et_exchange_num.getText().toString().trim();
        // The checks run in this order and stop at the first missing input with a toast: type, BD,
        // warehouse, point count, balance.
        if (TextUtils.isEmpty(exchengeType)) {
            MyDialog.showToast(getActivity(), "请选择类型");
            return;
        }

        if (TextUtils.isEmpty(selectedOrganId)) {
            MyDialog.showToast(getActivity(), "请选择上游BD");
            return;
        }
        if (TextUtils.isEmpty(warehouseId)) {
            MyDialog.showToast(getActivity(), "请选择上游BD仓库");
            return;
        }

        if (TextUtils.isEmpty(point)) {
            MyDialog.showToast(getActivity(), "请输入兑换积分数");
            return;
        }
        // The balance may reach zero but not go below it: with 500 usable, "500" passes, and "600"
        // gives -100 and is rejected.
        if (usablePoint - Double.valueOf(point) < 0) {
            MyDialog.showToast(getActivity(), "剩余积分不能小于0");
            return;
        }
        // Adds the type, BD, points and warehouse to the shared user parameters.
        Map<String, String> params = MyApp.getUserParams();
        params.put("type", exchengeType);
        params.put("organId", selectedOrganId);
        params.put("point", point);
        params.put("warehouseId", warehouseId);

        // The reply goes to handler; no progress dialog is shown for this request.
        BaseRunnable runnable = new BaseRunnable(getActivity(), handler);
        runnable.setTargetUrl("applyPointPaymentDeductionAction.do");
        runnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(runnable);
    }
}
