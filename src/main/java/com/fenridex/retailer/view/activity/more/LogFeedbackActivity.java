/*
 * Lets the user look up the upload logs of bills between a start date and an end date, optionally
 * filtered by bill type, and shows each bill with its product details in an expandable list.
 * initView sets both dates to today, binds the adapter to the shared returnDataBeans list and runs
 * a first query. Later queries start from a date pick, a spinner choice or a pull to refresh, and
 * each goes through download. download hands the request to a BaseRunnable on the ThreadUtils
 * executor, which reports back to mHandler; mHandler fills returnDataBeans on success and clears
 * it on failure. BillAdapter reads that same list, and tapping a bill's fail count opens
 * LogFeedbackDetailsActivity for that bill's fail file.
 */
package com.fenridex.retailer.view.activity.more;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.entity.LogBillData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 日志反馈
 * <p>
 * 查询上传日志
 */
public class LogFeedbackActivity extends AppBaseActivity {

    /**
     * Dropdown whose labels are the second entries of types; choosing an item sets billType and
     * starts a new query.
     */
    LorritraSpinner wsType;
    private ExpandableListView elData;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layout_empty;

    private BaseRunnable mBaseRunnable;//基础线程

    BillAdapter billAdapter;

    /**
     * Set by onClick before the date picker opens, so mDateSetListener knows whether the picked
     * date goes into tv_start (true) or tv_end (false).
     */
    boolean isStart = true;//是否是开始时间
    private TextView tv_start, tv_end;//选择日期
    /**
     * Sent as billSort; it stays empty until a spinner item is chosen, so the first query goes out
     * with an empty billSort.
     */
    String billType = "";//单据类型

    /**
     * Pairs of bill-type code and display name: download sends the code and the spinner shows the
     * name, in this same order.
     */
    String[][] types = new String[][]{
            new String[]{"1", "发货单"},
            new String[]{"2", "转仓单"},     //转仓单
            new String[]{"3", "签收入库"},
            new String[]{"7", "退货单"},
            new String[]{"9", "盘库单"},
    };
    /**
     * Shared with BillAdapter, which holds this same reference, so clearing or filling it here and
     * then notifying the adapter changes what the list shows.
     */
    List<LogBillData.ReturnDataBean> returnDataBeans = new ArrayList<>();

    // 处理结果
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every result, success or failure, ends the progress dialog shown by download and the
            // pull-to-refresh animation.
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            // Code 0 carries a String[] whose second entry is the JSON array of bills; -1 and -2
            // empty the list and show the empty layout; -9 carries a plain string to toast; any
            // other code only stops the progress indicators.
            switch (msg.what) {
                case 0: {
                    layout_empty.setVisibility(View.GONE);
                    String[] s = (String[]) msg.obj;
                    showData(s[1]);
                }
                break;
                case -1:
                case -2: {
                    returnDataBeans.clear();
                    billAdapter.refresh();
                    layout_empty.setVisibility(View.VISIBLE);
                }
                break;
                case -9:
                    String message = (String) msg.obj;
                    MyDialog.showToast(getApplicationContext(), message);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months count from 0, so 1 is added, and one-digit values get a leading
            // zero: monthOfYear 2 and dayOfMonth 5 give the parts 03 and 05, matching the
            // yyyy-MM-dd text set in initView.
            String date;
            if (String.valueOf(monthOfYear + 1).length() == 1) {
                date = year + "-" + "0" + (monthOfYear + 1);
            } else {
                date = year + "-" + (monthOfYear + 1);
            }
            if (String.valueOf(dayOfMonth).length() == 1) {
                date += "-" + "0" + dayOfMonth;
            } else {
                date += "-" + dayOfMonth;
            }
            if (isStart) {
                tv_start.setText(date);
            } else {
                tv_end.setText(date);
            }

            // A new date reruns the query at once with the current start date, end date and bill
            // type.
            download();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_log_feedback);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                // Both date fields share mDateSetListener, so the flag must be set before the
                // picker is shown.
                isStart = true;
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;

            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;
        }

    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.banner_log_query), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        elData = (ExpandableListView) findViewById(R.id.elData);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        // Both ends default to today in yyyy-MM-dd form, so the first query sends the same day as
        // fromDate and toDate.
        tv_start.setText(DateTimeHelper.formatDate("yyyy-MM-dd", new Date()));
        tv_end.setText(DateTimeHelper.formatDate("yyyy-MM-dd", new Date()));

        // The adapter gets returnDataBeans itself rather than a copy, so later changes to that
        // list reach the view after a notify.
        billAdapter = new BillAdapter(getBaseContext(), returnDataBeans);
        elData.setAdapter(billAdapter);

        //刷新加载监听器
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // Pull to refresh reruns download with whatever dates and bill type are currently set.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                download();
            }
        });

        wsType = (LorritraSpinner) findViewById(R.id.wsType);
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);//设置下拉框距离屏幕边距
        wsType.setWeight(25f, 64f, 11f);//权重：标题、内容、加号占比
        wsType.setTitle("单据类型");
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes types directly, because bindDataToLorritraSpinner builds the
                // dropdown from types in the same order.
                billType = types[position][0];
                download();
            }
        });
        bindDataToLorritraSpinner(wsType, types);
        // Initial load, made before any date or bill type has been picked.
        download();
    }

    // 绑定数据到WinsafeSpinner
    private void bindDataToLorritraSpinner(LorritraSpinner wSpinner, String[][] spinnerData) {
        // Only the display names go into the dropdown; a null or empty array gives an empty
        // dropdown.
        List<String> spinnerList = new ArrayList<String>();
        if (spinnerData != null && spinnerData.length > 0) {
            for (String[] item : spinnerData) {
                spinnerList.add(item[1]);
            }
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, spinnerList);
        wSpinner.setAdapter(spinnerAdapter);
    }

    @Override
    protected void setListener() {
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
    }

    /**
     * 查询指定条件
     */
    private void download() {
        String startTime = tv_start.getText().toString();
        String endTime = tv_end.getText().toString();
        // Only the start date is checked; if it is empty, a toast asks for a date and no request
        // is sent.
        if (StringHelper.isNullOrEmpty(startTime)) {
            MyDialog.showToast(this, "请选择日期");
            return;
        }
        // The user params from MyApp are extended with the date range and bill type under
        // fromDate, toDate and billSort.
        Map<String, String> params = MyApp.getUserParams();
        params.put("fromDate", startTime);
        params.put("toDate", endTime);
        params.put("billSort", billType);
        // Each query gets a new BaseRunnable that reports to mHandler, which also dismisses the
        // progress dialog shown below.
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("queryIdcodeUploadLog.do");
        mBaseRunnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在下载日志……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * 展示查询结果
     *
     * @param responseData 返回的JSON数据
     */
    private void showData(String responseData) {
        // The old rows are removed first, so a response that parses to null or to an empty list
        // leaves the list empty.
        returnDataBeans.clear();

        Gson gson = new Gson();
        // Gson reads the response as a JSON array of ReturnDataBean; the anonymous TypeToken
        // subclass keeps the generic element type available at runtime.
        List<LogBillData.ReturnDataBean> list = gson.fromJson(responseData, new TypeToken<List<LogBillData.ReturnDataBean>>() {
        }.getType());

        // 填充源数据
        if (list != null && list.size() > 0) {
            returnDataBeans.addAll(list);
        }
        billAdapter.notifyDataSetChanged();
    }

    /**
     * 适配器
     */
    public class BillAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<LogBillData.ReturnDataBean> mChilds;

        public BillAdapter(Context context, List<LogBillData.ReturnDataBean> childs) {
            mContext = context;
            mChilds = childs;
        }

        /**
         * Posts an empty message to the inner handler, so notifyDataSetChanged runs in a later
         * pass of that handler's looper rather than inside this call; mHandler's failure branch
         * uses it after clearing the list.
         */
        public void refresh() {
            handler.sendMessage(new Message());
        }

        /**
         * Bound to the looper of the thread that creates the adapter.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };

        @Override
        public int getGroupCount() {
            // A null list gives zero groups, so the view shows no rows.
            if (mChilds != null) {
                return mChilds.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A bill whose details are null has no children and cannot expand into rows.
            if (mChilds.get(groupPosition).getDetails() != null) {
                return mChilds.get(groupPosition).getDetails().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (mChilds != null && mChilds.size() > 0) {
                return mChilds.get(groupPosition);
            } else {
                return null;//没内容
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (mChilds.get(groupPosition).getDetails() != null && mChilds.get(groupPosition).getDetails().size() > 0) {
                return mChilds.get(groupPosition).getDetails().get(childPosition);
            } else {
                return null;//没内容
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions and hasStableIds returns false, so the list view does not
            // assume an id stays tied to one bill across refreshes.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {//得到分组item需要关联的布局，实例化成view
            GroupHolder groupHolder = null;
            // The row is inflated once and its holder is kept in the tag; recycled rows reuse that
            // holder instead of looking the views up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_log_group_item, null);
                groupHolder = new GroupHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.update(mChilds.get(groupPosition));
            // The click listener is set on every bind, so a recycled row opens the fail file of
            // the bill it now shows and not an earlier one.
            groupHolder.setListener(mChilds.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {//得到子item需要关联的布局，实例化成view
            ChildHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_log_child_item, null);
                viewHolder = new ChildHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildHolder) convertView.getTag();
            }
            // getChild returns null when the bill has no details, and that null is what gets
            // passed to update.
            viewHolder.update((LogBillData.ReturnDataBean.DetailsBean) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;//子item选中无效
        }

        // 标题
        class GroupHolder {
            private TextView tv_bill_type;    //单据类型
            private TextView tvBillNo;        // 单据编号
            private TextView tvDate;          // 单据日期
            private TextView tvOrgan;         // 机构
            private TextView tv_sucess;       // 成功数
            private TextView tv_fail;         // 失败数
            private TextView tv_bill_status;  // 单据状态


            public GroupHolder(View itemView) {
                tvBillNo = (TextView) itemView.findViewById(R.id.tvBillNo);
                tvDate = (TextView) itemView.findViewById(R.id.tvDate);
                tvOrgan = (TextView) itemView.findViewById(R.id.tvOrgan);
                tv_bill_type = (TextView) itemView.findViewById(R.id.tv_bill_type);
                tv_bill_status = (TextView) itemView.findViewById(R.id.tv_bill_status);
                tv_sucess = (TextView) itemView.findViewById(R.id.tv_sucess);
                tv_fail = (TextView) itemView.findViewById(R.id.tv_fail);
            }

            public void update(LogBillData.ReturnDataBean returnDataBeans) {
                tvBillNo.setText(returnDataBeans.getBillNo());
                // StringHelper.startString is given a length of 10, which is the length of a
                // yyyy-MM-dd date.
                tvDate.setText(StringHelper.startString(returnDataBeans.getUploadDate(), 10));
                tvOrgan.setText(returnDataBeans.getOrganName());
                tv_bill_type.setText("单据类型: " + returnDataBeans.getBillSortName());
                tv_bill_status.setText(returnDataBeans.getStatusName());
                // %s prints whatever the getters return, so the counts appear exactly as they were
                // received.
                tv_sucess.setText(String.format("成功: %s件", returnDataBeans.getSuccessNumber()));
                tv_fail.setText(String.format("失败: %s件", returnDataBeans.getFailNumber()));
            }

            public void setListener(LogBillData.ReturnDataBean returnDataBean) {
                tv_fail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看失败文件
                        Bundle bundle = new Bundle();
                        // The path goes under PARAM_FILE_PATH, which is the key
                        // LogFeedbackDetailsActivity reads in initParam.
                        bundle.putString(LogFeedbackDetailsActivity.PARAM_FILE_PATH, returnDataBean.getFailFile());  //路径
                        openActivity(LogFeedbackActivity.this, LogFeedbackDetailsActivity.class, bundle, false);
                    }
                });
            }
        }

        // 子标题
        class ChildHolder {
            private View convertView;
            private TextView tvProductName;//产品名称
            private TextView tvProductSpec;//产品规格
            private TextView tv_product_no; //产品编码
            private TextView tv_weight;    //重量


            public ChildHolder(View convertView) {
                this.convertView = convertView;
                tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
                tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
                tvProductSpec = (TextView) convertView.findViewById(R.id.tvProductSpec);
                tv_product_no = (TextView) convertView.findViewById(R.id.tv_product_no);
            }

            public void update(LogBillData.ReturnDataBean.DetailsBean details) {

                tvProductName.setText(details.getProductName());
                tvProductSpec.setText(details.getSpecMode());
                tv_product_no.setText(details.getMcode());
                tv_weight.setText(details.getCartonWeight());
            }

        }
    }

}
