/*
 * Lets a salesman choose a pending stock-check bill, see its summary and product lines, and
 * approve it or reject it with a reason. Tapping the bill-number row opens a dropdown popup that
 * fetches pending bills into list. Choosing one fills tvBillNo, the billNo field, the summary text
 * and mList, which backs the product list. Approval and rejection both go through refshBillNo with
 * isApprove "1" or "2", and a successful reply clears the shown selection. Both popups are
 * dismissed when setUserVisibleHint reports the fragment hidden.
 */
package com.fenridex.retailer.view.activity.salesman.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.SpnBillNoOutAdapter;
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

public class InventoryApproveFragment extends AppBaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public InventoryApproveFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InventoryApproveFragment.
     */
    public static InventoryApproveFragment newInstance(String param1, String param2) {
        InventoryApproveFragment fragment = new InventoryApproveFragment();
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
        // rootView is kept in a field so setUserVisibleHint can tell whether the view exists yet,
        // because the hint can arrive before onCreateView.
        rootView = inflater.inflate(R.layout.fragment_inventory_approve, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        rlTop = (RelativeLayout) rootView.findViewById(R.id.rlTop);
        rl0 = (RelativeLayout) rootView.findViewById(R.id.rl0);
        tvBillNo = (TextView) rootView.findViewById(R.id.tvBillNo);
        tvDown = (TextView) rootView.findViewById(R.id.tvDown);
        tvInfo = (TextView) rootView.findViewById(R.id.tvInfo);
        tvPassed = (TextView) rootView.findViewById(R.id.tvPassed);
        tvRegist = (TextView) rootView.findViewById(R.id.tvRegist);
        lvProducts = (ListView) rootView.findViewById(R.id.lvProducts);


        // rl0 and tvDown both open the bill dropdown, and the fragment itself dispatches these
        // clicks in onClick.
        rl0.setOnClickListener(this);
        tvDown.setOnClickListener(this);
        tvPassed.setOnClickListener(this);
        tvRegist.setOnClickListener(this);

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding matters here, so both popups are closed rather than left over another page.
        // The rootView check skips this before the view exists, when neither popup has been built.
        if (!isVisibleToUser) {
            if (rootView != null) {
                if (null != popupwindow&&popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                if (null != popRejist&&popRejist.isShowing()) {
                    popRejist.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rl0:
            case R.id.tvDown:
                pop();
                break;
            case R.id.tvPassed:
                // The check uses the displayed bill number, but the request sends the billNo
                // field. Both are set together on selection, and a successful audit clears only
                // the text, so this check also stops a repeat audit of the same bill.
                String no = tvBillNo.getText().toString().trim();
                if (StringHelper.isNullOrEmpty(no)) {
                    MyDialog.showToast(getActivity(), "请选择要审核的单据");
                    return;
                }
                // Approval sends an empty reason with isApprove "1".
                refshBillNo(billNo, "", "1");
                break;
            case R.id.tvRegist:
                String no1 = tvBillNo.getText().toString().trim();
                if (StringHelper.isNullOrEmpty(no1)) {
                    MyDialog.showToast(getActivity(), "请选择要审核的单据");
                    return;
                }
                // Rejection needs a reason, so it opens the reason popup, which calls refshBillNo
                // with "2" on confirm.
                registPop();
                break;
        }
    }

    private SpnBillNoOutAdapter adapter;
    private BillNoDetailsAdapter billAdapter;
    private PopupWindow popupwindow, popRejist;
    /**
     * Each flag becomes 1 once its popup is built, and pop or registPop use it to decide between
     * closing and rebuilding. Only that toggle path resets a flag to 0, so after any other
     * dismissal the flag stays 1 and isShowing decides instead.
     */
    private int state, stateRejist;

    private ListView lvBillNo, lvProducts;

    /**
     * Pending bills from the last successful fetch, backing the dropdown adapter, and dropdown
     * positions index into it.
     */
    private List<SignBean> list = new ArrayList<>();
    /**
     * dsList is rebuilt for each bill while parsing, and mList is the copy of the selected bill's
     * lines that backs billAdapter.
     */
    private List<SignDetailsBean> dsList = null, mList;
    private TextView tvBillNo, tvDown, tvInfo, tvPassed, tvRegist;
    private RelativeLayout rl0, rlTop;
    View rootView;//缓存Fragment view

    /**
     * 获取单据号
     */
    private void billNoSelected() {
        // Requests bills awaiting audit, using an empty billNo, isConfirm "0" and the stored login
        // from MyApp.
        AjaxParams params = new AjaxParams();
        params.put("Username", MyApp.getSharedUserName());
        params.put("Password", MyApp.getSharedPassword());
        params.put("billNo", "");
        params.put("isConfirm", "0");

        FinalHttp fh = new FinalHttp();
        fh.post("https://retail-portal.example/RTCI/salesman/queryStockCheckToAuditAction.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.i("TAG", t.toString());
                try {
                    JSONObject objs = new JSONObject(t.toString());
                    String code = objs.getString("returnCode");
                    String msg = objs.getString("returnMsg");
                    // Only returnCode "0" counts as success, and any other code toasts returnMsg
                    // and leaves list untouched. A missing returnCode or returnMsg raises
                    // JSONException, which is only logged.
                    if ("0".equals(code)) {
                        JSONArray array = objs.getJSONArray("returnData");

                        // The list is cleared only after a success code, so an error reply keeps
                        // the previous bills.
                        list.clear();

                        for (int i = 0; i < array.length(); i++) {
                            SignBean bean = new SignBean();
                            JSONObject object = (JSONObject) array.opt(i);
                            bean.setBillNo(object.optString("billNo"));
                            bean.setFromOrgan(object.optString("organName"));
                            bean.setType(object.optString("billType"));
                            // The plan date is stored in the bean's reason field, and the dropdown
                            // click handler reads it back through getReason as the plan time.
                            bean.setReason(object.optString("planDate"));
                            bean.setRemark(object.optString("remark"));

                            dsList = new ArrayList<SignDetailsBean>();
                            dsList.clear();
                            JSONArray lines = object.optJSONArray("proDetails");
                            // A missing proDetails array gives the bill an empty line list instead
                            // of an error.
                            for (int j = 0; lines != null && j < lines.length(); j++) {
                                SignDetailsBean line = new SignDetailsBean();
                                line.setProductName(lines.getJSONObject(j).optString("productName"));
                                line.setSpec(lines.getJSONObject(j).optString("spec"));
                                line.setQuantity(lines.getJSONObject(j).optString("quantity"));
                                dsList.add(line);
                            }
                            bean.setProDetails(dsList);
                            list.add(bean);

                            // The adapter is rebuilt after each parsed bill and ends up covering
                            // the full list. With an empty returnData the freshly inflated
                            // lvBillNo gets no adapter.
                            adapter = new SpnBillNoOutAdapter(getActivity(), list);
                            lvBillNo.setAdapter(adapter);
                        }
                    } else {
                        MyDialog.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void pop() {

        // A tap while the dropdown is open closes it, and every other tap builds a new popup.
        if (state == 1 && popupwindow.isShowing()) {
            state = 0;
            popupwindow.dismiss();
        } else {
            LayoutInflater inflaterserch = LayoutInflater.from(getActivity());

            View view = inflaterserch.inflate(R.layout.popupwindow_list_billno, null);

            // The popup is as wide as the bill-number field and half as tall as lvProducts, so
            // both must already be laid out, or the size is zero.
            popupwindow = new PopupWindow(view, tvBillNo.getWidth(), lvProducts.getHeight() / 2);

            // The popup is shown before its background and touch flags are set, and update then
            // applies them to the window already showing.
            popupwindow.showAsDropDown(tvBillNo, 0, 0);
            ColorDrawable dw = new ColorDrawable(0x00);
            popupwindow.setBackgroundDrawable(dw);
            popupwindow.update();

            popupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupwindow.setTouchable(true);
            popupwindow.setOutsideTouchable(true);
            popupwindow.setFocusable(true);
            state = 1;
            lvBillNo = (ListView) view.findViewById(R.id.lvBillNo);

            // The fetch starts after lvBillNo is bound, because onSuccess sets the adapter on it.
            billNoSelected();

            lvBillNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Position i indexes list directly, which holds as long as list is the data of
                    // the adapter currently set on lvBillNo.
                    SignBean bean = list.get(i);
                    tvBillNo.setText(bean.getBillNo());
                    billNo = bean.getBillNo();
                    // Builds a summary of type, organ and plan date, and adds a remark line only
                    // when the remark is non-empty. Lines are separated by CRLF.
                    String info = "盘库类型： " + bean.getType() + "\r\n盘点机构： " + bean.getFromOrgan() + "\r\n计划时间： " + bean.getReason();
                    if (!TextUtils.isEmpty(bean.getRemark()))
                        info = info + "\r\n重盘原因： " + bean.getRemark();
                    tvInfo.setText(info);

                    // The copy means that clearing mList after an audit leaves the bean's own
                    // detail list intact.
                    mList = new ArrayList<>(bean.getProDetails());
                    refreshList();
                    popupwindow.dismiss();
                }
            });
        }
    }

    private String billNo = "";

    /**
     * A new adapter over mList is built on each selection, and refshBillNo relies on billAdapter
     * and mList sharing that list when it clears it.
     */
    private void refreshList() {
        billAdapter = new BillNoDetailsAdapter(getActivity(), mList);
        lvProducts.setAdapter(billAdapter);
        billAdapter.notifyDataSetChanged();
    }

    /**
     * 复盘
     */
    @SuppressLint("InlinedApi")
    private void registPop() {

        // Uses the same toggle as pop, so a second call while the reject popup is open closes it.
        if (stateRejist == 1 && popRejist.isShowing()) {
            stateRejist = 0;
            popRejist.dismiss();
        } else {
            LayoutInflater inflaterserch = LayoutInflater.from(getActivity());

            View view = inflaterserch.inflate(R.layout.popupwindow_regist, null);

            // A full-size popup anchored below rlTop, with resize soft-input mode so the keyboard
            // shrinks it rather than covering the reason field.
            popRejist = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            popRejist.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popRejist.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            ColorDrawable dw = new ColorDrawable(0x00);
            popRejist.setBackgroundDrawable(dw);
            popRejist.update();

            popRejist.setTouchable(true);
            popRejist.setOutsideTouchable(true);
            popRejist.setFocusable(true);
            stateRejist = 1;

            popRejist.setAnimationStyle(R.style.AnimationFade);
            popRejist.showAsDropDown(rlTop, 0, 0);

            final EditText editText = (EditText) view.findViewById(R.id.etResion);
            TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
            TextView tvSure = (TextView) view.findViewById(R.id.tvSure);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popRejist.dismiss();
                }
            });
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String str = editText.getText().toString().trim();
                    // An empty or blank reason shows a toast and keeps the popup open.
                    if (StringHelper.isNullOrEmpty(str)) {
                        MyDialog.showToast(getActivity(), "请填写拒绝原因");
                        return;
                    }
                    // Sends the trimmed reason with isApprove "2", and the popup closes right away
                    // without waiting for the reply.
                    refshBillNo(billNo, str, "2");
                    popRejist.dismiss();
                }
            });
        }
    }

    /**
     * Sends billInfo as reason and state as isApprove, where this class uses "1" for approve and
     * "2" for reject. mList and billAdapter exist by the time this runs, because onClick reaches
     * it only once a selection has filled tvBillNo.
     */
    private void refshBillNo(String billNo, String billInfo, String state) {
        AjaxParams params = new AjaxParams();
        params.put("Username", MyApp.getSharedUserName());
        params.put("Password", MyApp.getSharedPassword());
        params.put("billNo", billNo);
        params.put("reason", billInfo);
        params.put("isApprove", state);

        FinalHttp fh = new FinalHttp();
        fh.post("https://retail-portal.example/RTCI/salesman/auditStockCheckAction.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    JSONObject obj = new JSONObject(t.toString());
                    String code = obj.getString("returnCode");
                    String msg = obj.getString("returnMsg");
                    // On success the bill text, summary and product lines are cleared, but billNo
                    // keeps the audited number. Other codes only toast returnMsg.
                    if ("0".equals(code)) {
                        MyDialog.showToast(getActivity(), msg);
                        tvBillNo.setText(null);
                        tvInfo.setText("");
                        mList.clear();
                        billAdapter.notifyDataSetChanged();
                    } else {
                        MyDialog.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows a toast, unlike the parse failure in billNoSelected,
                    // which only logs.
                    MyDialog.showToast(getActivity(), "审核结果解析失败，请重新查询单据状态");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
