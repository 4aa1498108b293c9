/*
 * Lists shipment bills for the current user's organisation in a pull-to-refresh, fully expanded
 * two-level list. getList sends a query with billType "2" to queryBillListAction.do on a
 * background executor and hands mHandler to the BaseRunnable. mHandler reacts to the reply code;
 * on success it passes the JSON text to showData, which parses each bill and its detail products
 * into BillEntity and ProductEntity objects. BillAdapter then shows each bill as a group row and
 * its products as child rows, with GroupHolder and ChildHolder caching the row widgets. Loading
 * runs when the view is created, on each swipe refresh, and whenever the fragment becomes visible
 * to the user.
 */
package com.fenridex.retailer.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.entity.BillEntity;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发货单
 *
 */
public class TransferListFragment extends AppBaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate, so the stored arguments are read back under
     * the same names.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * View fields are set in initWidget; the handler and showData use them, so they must exist
     * before any reply is handled.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    ExpandableListView elData;
    LinearLayout layout_empty;
    View rootView;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, so replies
     * are handled there and may touch views.
     */
    private android.os.Handler mHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // This runs before the switch, so every reply code, including unknown ones, closes the
            // progress dialog opened in getList and stops the swipe spinner.
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    layout_empty.setVisibility(View.GONE);
                    // A success reply carries a String array whose element 1 holds the JSON array
                    // of bills.
                    String[] returnObject = (String[]) msg.obj;
                    showData(returnObject[1]);
                    break;
                case -1:
                // Both failure codes show the empty placeholder; showData(null) installs an empty
                // adapter, so rows from an earlier load are cleared.
                case -2:
                    layout_empty.setVisibility(View.VISIBLE);
                    showData(null);
                    break;
                // Only a toast is shown here; the list and the empty view keep their current
                // state.
                case -9:
                    String warn = (String) msg.obj;
                    MyDialog.showToast(getActivity(), warn);
                    break;
            }

            return false;
        }
    });

    public TransferListFragment() {
    }

    /**
     * Values go through the arguments Bundle, which Android keeps across fragment re-creation,
     * rather than through constructor parameters.
     */
    public static TransferListFragment newInstance(String param1, String param2) {
        TransferListFragment fragment = new TransferListFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transfer_list, container, false);
        initWidget(rootView);
        return rootView;
    }

    private void initWidget(View view) {
        elData = (ExpandableListView) view.findViewById(R.id.elData);
        //点击分组时不收起
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getList();
                    }
                });
        // First load, as soon as the widgets are bound.
        getList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView; the rootView check delays reloading until the
        // widgets that the handler uses exist.
        if (isVisibleToUser && rootView != null)
            getList();
    }

    private void getList() {
        // Starts from the shared user parameters and adds the organ filter and bill type for this
        // screen.
        Map<String, String> params = MyApp.getUserParams();
        params.put("fromOrganId", MyApp.getUser_2().getOrganId());
        params.put("billType", "2");//1：采购，2：发货
        BaseRunnable runnable = new BaseRunnable(getActivity(), mHandler);
        runnable.setTargetUrl("queryBillListAction.do");
        runnable.setParams(params);
        // Shown before the runnable starts; mHandler dismisses it whatever code comes back.
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * Builds a fresh list of bills from jsonStr and replaces the adapter; null or empty text gives
     * zero groups.
     */
    private void showData(String jsonStr) {
        List<BillEntity> parentList = new ArrayList<>();
        if (!StringHelper.isNullOrEmpty(jsonStr)) {
            JSONArray jsonArray = JSONHelper.getJSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String fromOrgName = JSONHelper.getString(jsonObject, "fromOrgName");
                String toOrgName = JSONHelper.getString(jsonObject, "toOrgName");
                BillEntity billEntity = new BillEntity();
                billEntity.setIsChildNeedScan(JSONHelper.getString(jsonObject, "isChildNeedScan"));
                billEntity.setBillNo(JSONHelper.getString(jsonObject, "billNo"));
                billEntity.setDate(JSONHelper.getString(jsonObject, "billDate"));
                billEntity.setFromOrgId(JSONHelper.getString(jsonObject, "fromOrgId"));
                billEntity.setToOrgId(JSONHelper.getString(jsonObject, "toOrgId"));
                billEntity.setBillStatus(JSONHelper.getString(jsonObject, "billStatus"));
                billEntity.setFromOrgName(fromOrgName);
                billEntity.setToOrgName(toOrgName);

                // The product list is attached and the bill added before the details are read, so
                // a bill whose details are missing or not a JSON array still shows as a group with
                // no children.
                List<ProductEntity> products = new ArrayList<>();
                billEntity.setProductEntities(products);
                parentList.add(billEntity);
                // details arrives as text and is parsed again as its own JSON array.
                String details = JSONHelper.getString(jsonObject, "details");
                JSONArray detailsArray = JSONHelper.getJSONArray(details);
                if (detailsArray == null)
                    continue;
                // JSON keys map to fields as specMode to spec, mcode to product number,
                // takeQuantity to count and sjtotal to ID-code count; for example, two bills, the
                // first with three details and the second with none, yield two groups with three
                // and zero children.
                for (int j = 0; j < detailsArray.length(); j++) {
                    JSONObject productsJsonObject = JSONHelper.getJSONObject(detailsArray, j);
                    ProductEntity productEntity = new ProductEntity();
                    productEntity.setProductId(JSONHelper.getString(productsJsonObject, "productId"));
                    productEntity.setProductName(JSONHelper.getString(productsJsonObject, "productName"));
                    productEntity.setProductSpec(JSONHelper.getString(productsJsonObject, "specMode"));
                    productEntity.setProductNo(JSONHelper.getString(productsJsonObject, "mcode"));
                    productEntity.setIsChildNeedScan(JSONHelper.getString(productsJsonObject, "isChildNeedScan"));
                    productEntity.setProductCount(JSONHelper.getString(productsJsonObject, "takeQuantity"));
                    productEntity.setIdcodeCount(JSONHelper.getString(productsJsonObject, "sjtotal"));
                    products.add(productEntity);
                }
            }
        }
        // A new adapter starts with every group collapsed, so each group is expanded after the
        // adapter is set.
        BillAdapter adapter = new BillAdapter(getActivity(), parentList);
        elData.setAdapter(adapter);
        //全部展开
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elData.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Groups are the BillEntity objects held in mChilds, and the children of a group are that
     * bill's ProductEntity list.
     */
    public class BillAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private List<BillEntity> mChilds;

        public BillAdapter(Context context, List<BillEntity> beans) {
            this.mContext = context;
            this.mChilds = beans;
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups.
            return mChilds != null ? mChilds.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A bill without a product list reports zero children.
            return mChilds.get(groupPosition).getProductEntities() != null ? mChilds.get(groupPosition).getProductEntities().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mChilds != null && mChilds.size() > 0 ? mChilds.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChilds.get(groupPosition).getProductEntities() != null && mChilds.get(groupPosition).getProductEntities().size() > 0 ? mChilds.get(groupPosition).getProductEntities().get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positional; hasStableIds returns false, so the list does not treat them as
            // lasting identities across adapter changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupHolder holder = null;
            // Row recycling: a new row is inflated once and its holder is stored in the tag, and a
            // recycled row reuses that holder, so findViewById runs only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_group_request_item, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // update must set every field, because a recycled row still shows the previous bill's
            // values.
            holder.update(mChilds.get(groupPosition));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ChildHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_child_request_item, null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            BillEntity groupBean = mChilds.get(groupPosition);
            // The child is read through getChild, which indexes the bill's product list by
            // childPosition.
            ProductEntity childrenBean = (ProductEntity) getChild(groupPosition, childPosition);
            holder.update(childrenBean);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are display-only; returning false stops them from being selected or
            // clicked.
            return false;
        }

        class GroupHolder {

            private TextView tvBillNo;//单号
            private TextView tvDate;//时间
            private TextView tv_states;//状态
            private TextView tvOrgan;//机构

            public GroupHolder(View view) {
                tvBillNo = (TextView) view.findViewById(R.id.tvBillNo);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tv_states = (TextView) view.findViewById(R.id.tv_states);
                tvOrgan = (TextView) view.findViewById(R.id.tvOrgan);
            }

            /**
             * The organ column shows the destination organisation name, and the status text is
             * shown as received.
             */
            public void update(BillEntity bean) {
                tvBillNo.setText(bean.getBillNo());
                tvDate.setText(StringHelper.startString(bean.getDate(), 10));
                tvOrgan.setText(bean.getToOrgName());
                tv_states.setText(bean.getBillStatus());
            }
        }

        /**
         * Caches the product row widgets; convertView keeps the row view the holder was built
         * from.
         */
        class ChildHolder {

            private View convertView;
            private TextView tvProductName;//商品名称
            private TextView tvProductSpec;//商品规格
            private TextView tvCount;//发货数
            private TextView tvRealCount;//实发数
            private TextView tv_product_no;//通用码

            public ChildHolder(View view) {
                convertView = view;
                tvProductName = (TextView) view.findViewById(R.id.tvProductName);
                tvProductSpec = (TextView) view.findViewById(R.id.tvProductSpec);
                tvCount = (TextView) view.findViewById(R.id.tvCount);
                tvRealCount = (TextView) view.findViewById(R.id.tvRealCount);
                tv_product_no = (TextView) view.findViewById(R.id.tv_product_no);
            }

            public void update(ProductEntity bean) {
                tvProductName.setText(bean.getProductName());
                tvProductSpec.setText(bean.getProductSpec());
                // The shipped count comes from takeQuantity and the actual count from sjtotal, as
                // mapped in showData.
                tvCount.setText(bean.getProductCount());
                tvRealCount.setText(bean.getIdcodeCount());
                tv_product_no.setText(bean.getProductNo());
            }
        }

    }
}
