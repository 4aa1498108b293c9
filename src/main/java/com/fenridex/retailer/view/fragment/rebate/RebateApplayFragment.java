/*
 * Builds a rebate application form with one amount row per deduction type parsed from
 * LoginActivity.rebatePolicies, an area that opens RebateCheckListActivity to pick a rebate
 * statement, and reset and confirm buttons. The picked statement's applyId, code and money come
 * back through onActivityResult. confirm then checks that the typed amounts add up exactly to that
 * money and posts them to applyRebateAction.do on a background executor. The reply comes back
 * through handler, which clears the form and shows a success dialog on code 0, or a toast
 * otherwise. Rows in edtitTextList and entries in deductTypes share indexes, and confirm depends
 * on that.
 */
package com.fenridex.retailer.view.fragment.rebate;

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
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.suppport.entity.DeductType;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.fenridex.retailer.view.activity.RebateCheckListActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RebateApplayFragment extends AppBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private LinearLayout layout_money;
    private LinearLayout layout_bd;
    private TextView tv_bd;
    private Button btn_reset;
    private Button btn_comfirm;

    /**
     * Request code shared by the startActivityForResult call in onClick and the check in
     * onActivityResult; a result is only accepted when both match.
     */
    private static final int RequestCode_Customer = 1;

    /**
     * Set from the chosen statement; confirm refuses to submit while this is null or empty, and
     * reset clears it.
     */
    String applyId;
    String rebateCode;
    String billType = "";
    /**
     * Money of the chosen statement; confirm compares the typed total against it, so it must be
     * set before confirm can succeed.
     */
    double rebateMoney = 0d;

    /**
     * One {id, name} pair per deduction type, in the same order as deductTypes, so a spinner
     * position maps straight back to an id.
     */
    String[][] types;
    LorritraSpinner wsType;
    /**
     * One amount field per deduction type; index i belongs to deductTypes.get(i).
     */
    List<EditText> edtitTextList;
    List<DeductType> deductTypes;

    Bundle bundle;
    public RebateApplayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RebateApplayFragment.
     */
    public static RebateApplayFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle, so they can be read back in onCreate
        // after the fragment is recreated.
        RebateApplayFragment fragment = new RebateApplayFragment();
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
        View view = inflater.inflate(R.layout.fragment_rebate_applay, container, false);
        // Views are built here, so the rows and the spinner exist before any click or activity
        // result arrives.
        initWeight(view);
        return view;
    }
    private void initWeight(View view) {
        bundle = new Bundle();
         // The order of the parsed list fixes the order of the rows, the types array and the
         // spinner entries.
         deductTypes = new Gson().fromJson(LoginActivity.rebatePolicies,new TypeToken<List<DeductType>>() {
        }.getType());


         types = new String[deductTypes.size()][2];
         edtitTextList = new ArrayList<>();
        layout_money = (LinearLayout) view.findViewById(R.id.layout_money);
        for (int i = 0; i <deductTypes.size() ; i++) {
            DeductType item = deductTypes.get(i);
            String[] tp = {item.getId(),item.getName()};
            types[i] = tp;

            // Inflated with a null root, so the row's XML layout params are dropped; the next
            // lines set a full-width height and a top margin in code, using CommonHelper.dp2px of
            // 40 and 10.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_rebate_type_and_money,null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonHelper.dp2px(getActivity(),40) );
            layoutParams.setMargins(0,CommonHelper.dp2px(getActivity(),10),0,0);
            layout.setLayoutParams(layoutParams);

            TextView tv_type = ((TextView) layout.findViewById(R.id.tv_type));
            tv_type.setText(item.getName());

            EditText et_money = (EditText) layout.findViewById(R.id.et_money);
            // Appending inside the same loop keeps the field list index-aligned with deductTypes.
            edtitTextList.add(et_money);
            layout_money.addView(layout);
        }



        layout_bd = (LinearLayout) view.findViewById(R.id.layout_bd);
        tv_bd = (TextView) view.findViewById(R.id.tv_bd);

        // The fragment is the listener for this area and both buttons; onClick routes them by view
        // id.
        layout_bd.setOnClickListener(this);

        btn_reset = (Button) view.findViewById(R.id.btn_reset);
        btn_comfirm = (Button) view.findViewById(R.id.btn_comfirm);

        btn_reset.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);

        wsType = (LorritraSpinner) view.findViewById(R.id.wsType);

        wsType.getActvText().setHint("选择返利模式");
        wsType.getActvText().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getLinearLayout().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);

        wsType.getActvText().setEnabled(false);
        wsType.setWeight(0, 89, 11);


        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter list is built from types in the same order, so position picks the
                // matching id.
                billType = types[position][0];
            }
        });

        bindDataToLorritraSpinner(wsType, types);
    }

    /**
     * Fills a LorritraSpinner with the name column (p[1]) of each pair; a null or empty array
     * gives an adapter with no entries.
     */
    private void bindDataToLorritraSpinner(LorritraSpinner lorritraSpinner, String[][] data) {
        List<String> list = new ArrayList<>();
        if (data != null && data.length > 0) {
            for (String[] p : data) {
                list.add(p[1]);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, list);
        lorritraSpinner.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_bd:
                startActivityForResult(new Intent(getActivity(), RebateCheckListActivity.class),RequestCode_Customer);
                break;
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_comfirm:
                confirm();
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or foreign results are ignored, so any earlier statement choice stays in
        // place.
        if (requestCode == RequestCode_Customer && resultCode == getActivity().RESULT_OK) {
            applyId =   data.getStringExtra("applyId");
            rebateCode =  data.getStringExtra("rebateCode");
            // Double.valueOf throws if the "money" extra is missing or is not a number.
            rebateMoney = Double.valueOf(data.getStringExtra("money"));
            tv_bd.setText("序号：" +  rebateCode + "\n返利金额：" + rebateMoney);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Clears the statement text, applyId, the billing mode and every amount field. rebateCode and
     * rebateMoney keep their values, but the empty applyId makes confirm refuse to submit until a
     * new statement is picked.
     */
    private void reset() {
        tv_bd.setText("");
        applyId = "";
        wsType.setPrompt("");
        billType = "";
        for (int i = 0; i < edtitTextList.size(); i++) {
            edtitTextList.get(i).setText("");
        }
    }
    /**
     * Checks in order: a statement was picked, each non-blank amount parses, and the amounts add
     * up to rebateMoney. Only then does it build the request, so any failed check ends with a
     * toast and nothing is sent.
     */
    private void confirm() {
        if(TextUtils.isEmpty(applyId)){
            MyDialog.showToast(getActivity(),"请选择返利对账单");
            return;
        }
        // summed as decimals so that e.g. 100.1 + 200.2 matches 300.3
        BigDecimal total = BigDecimal.ZERO;

        // Blank rows count as zero. Non-numeric text makes new BigDecimal throw
        // NumberFormatException, which is reported to the user.
        for (int i = 0; i < edtitTextList.size(); i++) {
            String str = edtitTextList.get(i).getText().toString().trim();
            if(!TextUtils.isEmpty(str)){
                try {
                    total = total.add(new BigDecimal(str));
                } catch (NumberFormatException e) {
                    MyDialog.showToast(getActivity(),"请输入正确的金额");
                    return;
                }
            }
        }
        // compareTo ignores scale, unlike equals. For example, fields "300.30" and blank give a
        // total of 300.30, and BigDecimal.valueOf(300.3) is 300.3, so the result is 0 and the
        // check passes.
        if(total.compareTo(BigDecimal.valueOf(rebateMoney)) != 0){
            MyDialog.showToast(getActivity(),"输入总金额与返利单金额不相等，请检查");
            return;
        }

        // The "0" defaults only survive when no deduction type has that id. A type that exists but
        // whose field is left blank sends an empty string, because the trimmed text replaces the
        // default.
        String credit = "0";
        String goodsPayment = "0";
        String cash = "0";
        // Ids map by value: "1" goes to credit, "2" to cash and "3" to goodsPayment. Amounts of
        // any other id count toward the total check but are not sent.
        for (int i = 0; i < deductTypes.size(); i++) {
            if("1".equals(deductTypes.get(i).getId())){
               credit = edtitTextList.get(i).getText().toString().trim();
            }else if("2".equals(deductTypes.get(i).getId())){
                cash = edtitTextList.get(i).getText().toString().trim();
            }else if("3".equals(deductTypes.get(i).getId())){
                goodsPayment = edtitTextList.get(i).getText().toString().trim();
            }
        }

        Map<String,String> params = MyApp.getUserParams();
        params.put("applyId",applyId);
        params.put("credit",credit);
        params.put("goodsPayment",goodsPayment);
        params.put("cash",cash);

        // The runnable posts its result as a Message to handler, which processes it on that
        // handler's thread.
        BaseRunnable runnable = new BaseRunnable(getActivity(), handler);
        runnable.setTargetUrl("applyRebateAction.do");
        runnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * what 0 means success and obj is a String[]. what -9 carries a plain String. Any other code
     * carries a String[] whose first element is shown. Placing default before case -9 does not
     * change how Java matches the cases.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            String[] rs;
            switch (message.what) {
                case 0:
                    rs = (String[]) message.obj;
                    // Clearing the form after success also blanks applyId, so tapping confirm
                    // again cannot submit the same statement twice without picking it again.
                    reset();
                    ReminderDialog  d = new ReminderDialog(getActivity());
                    d.setInfo("你已成功提交返利申请");
                    d.show();
                    break;
                default:
                    rs = (String[]) message.obj;
                    MyDialog.showToast(getActivity(), rs[0]);
                    break;
                case -9:
                    MyDialog.showToast(getActivity(),(String) message.obj);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });

}
