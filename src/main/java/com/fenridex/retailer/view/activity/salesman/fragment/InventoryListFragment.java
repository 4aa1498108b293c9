/*
 * Lists stock-check bills awaiting audit and refetches them each time the fragment becomes
 * visible. getList posts the stored login, parses returnData into UserApproveBean entries in list,
 * and notifies the adapter that initView bound to that same list. Tapping a row's child view calls
 * OnChildClick, which shows that bill's remark in a ReminderDialog.
 */
package com.fenridex.retailer.view.activity.salesman.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.view.activity.salesman.adper.PKAdapter;
import com.fenridex.retailer.view.activity.salesman.bean.UserApproveBean;
import com.lorritra.library.application.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryListFragment extends AppBaseFragment implements PKAdapter
        .OnChildClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ListView listview;
    private PKAdapter adapter;

    private String mParam1;
    private String mParam2;
    View rootView;


    public InventoryListFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InventoryListFragment.
     */
    public static InventoryListFragment newInstance(String param1, String param2) {
        InventoryListFragment fragment = new InventoryListFragment();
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
        // rootView is kept so setUserVisibleHint can tell whether the view has been created.
        rootView = inflater.inflate(R.layout.fragment_inventory_approved_list,
                container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A refetch happens on becoming visible, but only once the view exists. getList's callback
        // uses the adapter, which initView creates, and initView also performs the first load.
        if (isVisibleToUser) {
            if (null != rootView) {
                getList();
            }
        }
    }

    /**
     * Backs PKAdapter, and getList changes it in place so the adapter sees updates after
     * notifyDataSetChanged.
     */
    private List<UserApproveBean> list = new ArrayList<>();

    private void initView(View rootView) {
        listview = (ListView) rootView.findViewById(R.id.listview);
        adapter = new PKAdapter(getActivity(), list);
        adapter.setOnChildClickListener(this);
        listview.setAdapter(adapter);

        // This first load covers the case where the visibility hint fired before the view existed
        // and was skipped.
        getList();
    }

    private void getList() {
        AjaxParams params = new AjaxParams();
        params.put("Username", MyApp.getSharedUserName());
        params.put("Password", MyApp.getSharedPassword());

        FinalHttp fh = new FinalHttp();
        fh.post("https://retail-portal.example/RTCI/salesman/queryStockCheckToAuditAction.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    JSONObject obj = new JSONObject(t.toString());
                    String msg = obj.getString("returnMsg");
                    String code = obj.getString("returnCode");
                    // Any non-zero code empties the list and toasts returnMsg, so bills from an
                    // earlier fetch are not left on screen.
                    if ("0".equals(code)) {
                        list.clear();
                        JSONArray array = obj.getJSONArray("returnData");
                        for (int i = 0; i < array.length(); i++) {
                            UserApproveBean bean = new UserApproveBean();
                            JSONObject object = (JSONObject) array.opt(i);
                            // getString throws when a key is missing, so one incomplete entry ends
                            // parsing. The catch then shows only the bills added before that
                            // entry, since the list was already cleared.
                            bean.setBillStatus(object.getString("billStatus"));
                            bean.setOrganName(object.getString("organName"));
                            bean.setBillType(object.getString("billType"));
                            bean.setPlanDate(object.getString("planDate"));
                            bean.setBillNo(object.getString("billNo"));
                            bean.setRemark(object.getString("remark"));
                            list.add(bean);
                        }
                    } else {
                        list.clear();
                        MyDialog.showToast(getActivity(), msg);
                    }
                    // The adapter is notified after both the success and error-code paths.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                MyDialog.showToast(getActivity(), strMsg);
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void OnChildClick(View v, int position) {
        // position comes from PKAdapter and indexes the same list that the adapter displays.
        final UserApproveBean bean = list.get(position);
        final ReminderDialog dialog = new ReminderDialog(getActivity());
        // The remark is passed before show, and the title is set on the dialog's title view after
        // show.
        dialog.setInfo(bean.getRemark());
        dialog.show();
        dialog.getTvTitle().setText("重盘原因");
    }
}
