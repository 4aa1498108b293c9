/*
 * Screen for auditing warehouse transfer bills. The user opens a dropdown of bills, picks one to
 * see its details and product lines, then approves it or rejects it with a reason. pop() shows the
 * dropdown and calls billNoSelected(), which fills the shared SignBean list from the server reply.
 * An item click copies the chosen bill into billNo, tvInfo and a labelled product list. Approve
 * calls refshBillNo with isApprove "1"; reject goes through registPop(), whose confirm button
 * sends "2" with the typed reason.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.adper.BillNoDetailsAdapter;
import com.fenridex.retailer.view.activity.salesman.bean.SignBean;
import com.fenridex.retailer.view.activity.salesman.bean.SignDetailsBean;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转仓审核页面
 */

public class TransferAuditActivity extends AppBaseActivity {

    /**
     * Dropdown listing bill numbers; it is created anew each time it opens.
     */
    private PopupWindow popupwindow;//单据查询
    /**
     * Lives inside the dropdown's layout, so it is reassigned whenever pop() inflates a new
     * dropdown.
     */
    private ListView lvBillNo;
    private ListView lvProducts;
    /**
     * Full-screen popup for typing a rejection reason.
     */
    private PopupWindow popRejist;
    private RelativeLayout rl0;
    private TextView tvBillNo;
    private TextView tvDown;//下拉
    private TextView tvInfo;//详情
    private TextView tvPassed;//通过
    private TextView tvRegist;//拒绝
    private RelativeLayout rlTop;
    /**
     * Set to 1 when the bill dropdown is shown and to 0 when pop() closes it; an item click
     * dismisses the dropdown without resetting it.
     */
    private int state;
    /**
     * Same open flag as state, for the rejection popup.
     */
    private int stateRejist;
    private SpnBillNoOutAdapter adapter;
    private BillNoDetailsAdapter billAdapter;
    /**
     * Bills from the last query; the dropdown adapter and its item click both index this same
     * list.
     */
    private List<SignBean> list = new ArrayList<SignBean>();
    private List<SignDetailsBean> dsList = null;
    /**
     * Display copy of the selected bill's products, with label prefixes; refshBillNo empties it
     * after a successful audit.
     */
    private List<SignDetailsBean> mList;
    /**
     * Bill number of the current selection, sent as billNo in the audit request.
     */
    private String billNo="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_transfer_audit);
    }

    @Override
    protected void initView() {
        setHeader("转仓审核", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        rlTop = relativeLayoutInit(R.id.rlTop);
        rl0 = relativeLayoutInit(R.id.rl0);
        tvBillNo = textViewInit(R.id.tvBillNo);
        tvDown = textViewInit(R.id.tvDown);
        tvInfo = textViewInit(R.id.tvInfo);
        tvPassed = textViewInit(R.id.tvPassed);
        tvRegist = textViewInit(R.id.tvRegist);
        lvProducts = listViewInit(R.id.lvProducts);
    }

    @Override
    protected void setListener() {
        // The row and the arrow both open the same bill dropdown.
        rl0.setOnClickListener(this);
        tvDown.setOnClickListener(this);
        tvPassed.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPassed:
                // The shown bill number is used as the selection check: it is only non-empty after
                // an item click, which has also set billNo, mList and billAdapter.
                if (StringHelper.isNullOrEmpty(tvBillNo.getText().toString().trim())){
                    MyDialog.showToast(getApplicationContext(),"请选择要审核的单据");
                }else
                    refshBillNo(billNo,"","1");
                break;
            case R.id.tvRegist:
                // Rejecting needs a selected bill too; only after that does the reason popup open.
                if (StringHelper.isNullOrEmpty(tvBillNo.getText().toString().trim())){
                    MyDialog.showToast(getApplicationContext(),"请选择要审核的单据");
                }else
                    registPop();
                break;
            case R.id.rl0:
            case R.id.tvDown:
                pop();
                break;
            default:
                break;
        }
    }

    /**
     * 选择单号
     */
    private void billNoSelected() {
        // Posts the stored user name and password with an empty billNo filter.
        AjaxParams params = new AjaxParams();
        params.put("Username", MyApp.getSharedUserName());
        params.put("Password", MyApp.getSharedPassword());

        params.put("billNo", "");
        FinalHttp fh = new FinalHttp();
        fh.post("https://api.example/RTCI/salesman/queryStockMoveToAuditAction.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.i("TAG", o.toString());
                try {
                    JSONObject object = new JSONObject(o.toString());
                    String returnCode = object.getString("returnCode");
                    String returnMsg = object.getString("returnMsg");
                    // Only returnCode "0" is treated as success; any other code shows returnMsg. A
                    // reply missing either field throws JSONException, which is only logged.
                    if ("0".equals(returnCode)) {
                        JSONArray jsonArray = object.getJSONArray("returnData");
                        // Cleared before refilling, so repeated opens of the dropdown do not
                        // duplicate bills.
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SignBean bean = new SignBean();
                            // Missing string fields become empty strings through optString.
                            JSONObject object1 = (JSONObject) jsonArray.opt(i);
                            bean.setBillNo(object1.optString("billNo"));
                            bean.setFromOrgan(object1.optString("fromOrgan"));
                            bean.setFromWarehouse(object1.optString("fromWarehouse"));
                            bean.setStatus(object1.optString("status"));
                            bean.setToOrgan(object1.optString("toOrgan"));
                            bean.setToWarehouse(object1.optString("toWarehouse"));
                            bean.setType(object1.optString("type"));
                            bean.setReason(object1.optString("reason"));

                            // A bill without proDetails leaves the loop below at zero passes and
                            // gets an empty product list.
                            JSONArray jsonArray1 = object1.optJSONArray("proDetails");
                            // Each bill gets its own product list, so beans never share details.
                            dsList = new ArrayList<SignDetailsBean>();
                            dsList.clear();
                            for (int j = 0; jsonArray1 != null && j < jsonArray1.length(); j++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(j);

                                SignDetailsBean bean1 = new SignDetailsBean();
                                bean1.setProductId(jsonObject.optString("productId"));
                                bean1.setProductName(jsonObject.optString("productName"));
                                bean1.setQuantity(jsonObject.optString("quantity"));
                                bean1.setSpec(jsonObject.optString("spec"));
                                bean1.setUnitName(jsonObject.optString("unitName"));
                                dsList.add(bean1);
                            }

                            bean.setProDetails(dsList);
                            list.add(bean);
                            // The adapter is rebuilt for the list gathered so far; if returnData
                            // is empty, no new adapter is set.
                            adapter = new SpnBillNoOutAdapter(TransferAuditActivity.this, list);
                            lvBillNo.setAdapter(adapter);
                        }
                    } else {
                        MyDialog.showToast(getApplicationContext(), returnMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A network failure only reaches the base callback; the user gets no message.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 单据查询
     */
    @SuppressLint("InlinedApi")
    private void pop() {
        // The state check comes first, so popupwindow is never read before the first pop() has
        // created it. If the dropdown was closed by an item click, isShowing() is false and a new
        // one is built.
        if (state == 1 && popupwindow.isShowing()) {
            state = 0;
            popupwindow.dismiss();
        } else {
            View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_list_billno, null);
            // Sized to the bill field's width and half the product list's height; for example, an
            // 800 px product list gives a 400 px dropdown.
            popupwindow = new PopupWindow(popupView, tvBillNo.getWidth(), lvProducts.getHeight()/2);
            popupwindow.showAsDropDown(tvBillNo, 0, 0);
            state = 1;
            lvBillNo = (ListView) popupView.findViewById(R.id.lvBillNo);
            // The dropdown is shown before the request, and the list fills in when the reply
            // arrives.
            billNoSelected();
            lvBillNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into list because the adapter was built on that
                    // list.
                    SignBean bean = list.get(position);
                    tvBillNo.setText(bean.getBillNo());
                    billNo = bean.getBillNo();
                    // The seven bill fields are joined with CRLF, one labelled line each, for the
                    // details text.
                    String info = "转仓类型:    "+bean.getType()+"\r\n" +
                            "审核状态:    "+bean.getStatus()+"\r\n" +
                            "发货机构： "+bean.getFromOrgan()+"\r\n" +
                            "发货仓库： "+bean.getFromWarehouse()+"\r\n" +
                            "收货机构： "+bean.getToOrgan()+"\r\n" +
                            "收货仓库： "+bean.getToWarehouse()+"\r\n" +
                            "转仓原因： "+bean.getReason();
                    tvInfo.setText(info);
                    // Only quantity, name and spec are copied, each with a label prefix; productId
                    // and unitName are not shown.
                    mList = new ArrayList<SignDetailsBean>();
                    mList.clear();
                    for (int i =0;i<bean.getProDetails().size();i++) {
                        SignDetailsBean bean1 = new SignDetailsBean();
                        bean1.setQuantity("产品数量： "+bean.getProDetails().get(i).getQuantity());
                        bean1.setProductName("产品名称： "+bean.getProDetails().get(i).getProductName());
                        bean1.setSpec("产品规格： "+bean.getProDetails().get(i).getSpec());
                        mList.add(bean1);
                    }

                    // A new adapter replaces the previous bill's products in the list view.
                    billAdapter = new BillNoDetailsAdapter(TransferAuditActivity.this,mList);
                    lvProducts.setAdapter(billAdapter);
                    billAdapter.notifyDataSetChanged();

                    // Closing here leaves state at 1; the next pop() sees isShowing() false and
                    // builds a fresh dropdown.
                    popupwindow.dismiss();
                }
            });
        }
    }

    /**
     * 说明原因
     */
    @SuppressLint("InlinedApi")
    private void registPop() {
        // Same open/close toggle as pop(); the state check guards against a null popRejist on the
        // first call.
        if (stateRejist == 1 && popRejist.isShowing()) {
            stateRejist = 0;
            popRejist.dismiss();
        } else {
            View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_regist, null);
            // A value of -1 is MATCH_PARENT, so the popup covers the whole window.
            popRejist = new PopupWindow(popupView, -1, -1);
            // Input-method mode and resize let the keyboard open for the reason field without
            // covering it.
            popRejist.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popRejist.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A transparent background, together with outside-touchable and focusable, lets taps
            // outside and the back key close the popup.
            ColorDrawable dw = new ColorDrawable(0);
            popRejist.setBackgroundDrawable(dw);
            popRejist.update();
            popRejist.setTouchable(true);
            popRejist.setOutsideTouchable(true);
            popRejist.setFocusable(true);
            // Cancel and confirm both dismiss without resetting this flag, so the next call's
            // isShowing() check decides.
            stateRejist = 1;
            popRejist.setAnimationStyle(R.style.AnimationFade);
            popRejist.showAsDropDown(rlTop, 0, 0);
            final EditText editText = (EditText) popupView.findViewById(R.id.etResion);
            TextView tvCancel = (TextView) popupView.findViewById(R.id.tvCancel);
            TextView tvSure = (TextView) popupView.findViewById(R.id.tvSure);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    popRejist.dismiss();
                }
            });
            // Confirm sends the rejection only when a reason is typed; otherwise the popup stays
            // open with a prompt.
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //审核
                    String reason = editText.getText().toString().trim();
                    if (StringHelper.isNullOrEmpty(reason)) {
                        MyDialog.showToast(getApplicationContext(), "请填写拒绝原因");
                        return;
                    }
                    // A "2" means reject, with the trimmed reason; approval sends "1" with an
                    // empty reason.
                    refshBillNo(billNo,reason,"2");

                    popRejist.dismiss();

                }
            });

        }
    }
    /**
     * Posts the audit decision for one bill; isApprove is "1" to pass or "2" to reject.
     */
    private void refshBillNo(String billNo,String reason,String isApprove) {
        AjaxParams params = new AjaxParams();
        params.put("Username", MyApp.getSharedUserName());
        params.put("Password", MyApp.getSharedPassword());

        params.put("billNo", billNo);
        params.put("reason", reason);
        params.put("isApprove", isApprove);
        FinalHttp fh = new FinalHttp();
        fh.post("https://api.example/RTCI/salesman/auditStockMoveAction.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                try {
                    JSONObject object = new JSONObject(o.toString());
                    String returnCode = object.getString("returnCode");
                    String returnMsg = object.getString("returnMsg");
                    // On success, the bill field, details and product list are emptied, so both
                    // buttons refuse until a new bill is picked. The billNo field keeps its old
                    // value.
                    if ("0".equals(returnCode)) {
                        MyDialog.showToast(getApplicationContext(),returnMsg);
                        tvBillNo.setText("");
                        tvInfo.setText("");
                        // mList and billAdapter are non-null here because a bill must have been
                        // selected to reach this call.
                        mList.clear();
                        billAdapter.notifyDataSetChanged();
                    } else {
                        MyDialog.showToast(getApplicationContext(), returnMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyDialog.showToast(getApplicationContext(), "审核结果解析失败，请重新查询单据状态");
                }

            }

            // Failures are passed to the base callback only; the selection stays on screen.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

}
