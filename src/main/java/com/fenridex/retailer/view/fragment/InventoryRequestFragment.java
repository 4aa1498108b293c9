/*
 * Collects a stock-check request and submits it: a plan date, a count type and, for barcode
 * counts, a list of product name and spec pairs. Products are picked in
 * SelectProductInventoryActivity, which receives the current selection as comma-joined lists and
 * returns the new selection the same way. onActivityResult splits that result into "name,spec"
 * strings in nameSpecs, which ProductAdapter displays and the swipe menu deletes from.
 * requestInventoryBill checks the date and type, joins nameSpecs back into lists for type 1, and
 * runs a BaseRunnable whose outcome reaches mHandler; on success the form is cleared through
 * reset.
 */
package com.fenridex.retailer.view.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.SelectProductInventoryActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Clicks from the four views wired in setListener arrive in onClick, because those views register
 * this fragment as their listener.
 */
public class InventoryRequestFragment extends AppBaseFragment {
 ProductAdapter mProductAdapter;
    LinearLayout layout_product;
    TextView tv_product;
    SwipeMenuRecyclerView recyclerView;

    Button btn_scan;
    Button btn_reset;
    TextView etDate;
    LorritraSpinner wsType;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Both stay null until picked, and reset sets them back to null; requestInventoryBill refuses
     * to submit while either is empty.
     */
    private String planDate;
    private String billType;

    /**
     * Comma-joined lists ending in a comma; they are rebuilt from nameSpecs before each use and
     * overwritten by the picker's result.
     */
    private String productName = "";
    private String productSpec = "";
    /**
     * Each entry is "name,spec"; ProductAdapter holds this same list object, so changes here only
     * need notifyDataSetChanged.
     */
    List<String> nameSpecs = new ArrayList<>();

    /**
     * Extras of the hosting activity's intent, read in initView; the same Bundle later gets
     * productName and productSpec added and is passed to the product picker, so the picker also
     * receives the operate-type keys.
     */
    Bundle bundle;
    protected String param_operate_type;
    protected String param_operate_subtype;
    /**
     * Each row is {code, label}; the spinner shows column 1 in this order, so a picked position
     * maps back to the code stored as billType.
     */
    String[][] types = {
            {"1", "条码盘点"},
            {"2", "数量盘点"}};

    public InventoryRequestFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InventoryRequestFragment.
     */
    public static InventoryRequestFragment newInstance(String param1, String param2) {
        InventoryRequestFragment fragment = new InventoryRequestFragment();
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
        View view = inflater.inflate(R.layout.fragment_inventory_request, container, false);
        initView(view);
        return view;
    }


    protected void initView(View view) {
        bundle = getActivity().getIntent().getExtras();
        param_operate_type = bundle.getString("EXTRA_OPERATETYPE");
        param_operate_subtype = bundle.getString("EXTRA_OPERATESUBTYPE");

        layout_product = (LinearLayout) view.findViewById(R.id.layout_product);
        tv_product = (TextView) view.findViewById(R.id.tv_product);
        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recyclerView);
        btn_scan = (Button) view.findViewById(R.id.btn_scan);
        btn_reset = (Button) view.findViewById(R.id.btn_reset);
        etDate = (TextView) view.findViewById(R.id.etDate);
        wsType = (LorritraSpinner) view.findViewById(R.id.wsType);
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        final Drawable drawableSpin = wsType.getActvText().getDropDownBackground();
        drawableSpin.setBounds(10, 10, 10, 10);
        wsType.setWeight(25, 64, 11);
        wsType.setTitle("盘库类型");
        // Type "1" shows the product section; any other type makes it INVISIBLE, which keeps its
        // space in the layout. Products already chosen stay in nameSpecs but are sent only for
        // type 1.
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                billType = types[position][0];
                if("1".equals(billType)){
                  layout_product.setVisibility(View.VISIBLE);
                }else{
                  layout_product.setVisibility(View.INVISIBLE);
                }
            }
        });


        bindDataToLorritraSpinner(wsType, types);
        setListener();
        initSlide();
    }

    protected void setListener() {
        btn_scan.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        etDate.setOnClickListener(this);
        tv_product.setOnClickListener(this);
    }

    /**
     * Each row gets a single right-side menu item, so menu position 0 is the delete item.
     */
    private void initSlide() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setText("删除").setBackgroundColor(getResources().getColor(R.color.c_red)).setTextColor(Color.WHITE)
                        .setTextSize(15)
                        .setWidth(CommonHelper.dp2px(getActivity(), 50)).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        };

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);

        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                // The adapter position matches the index in nameSpecs because the adapter displays
                // that list directly.
                if (menuPosition == 0) {
                    nameSpecs.remove(adapterPosition);
                    mProductAdapter.notifyDataSetChanged();
                }

            }
        };
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mProductAdapter = new ProductAdapter(nameSpecs);
        recyclerView.setAdapter(mProductAdapter);
    }

    /**
     * Only the labels go to the adapter; a null or empty table gives an empty drop-down.
     */
    private void bindDataToLorritraSpinner(LorritraSpinner lorritraSpinner,
                                          String[][] data) {
        List<String> items = new ArrayList<>();

        if (data != null && data.length > 0) {
            for (String[] sub : data) {
                items.add(sub[1]);
            }
        }
        ArrayAdapter<String> commonArrayAdapter = new ArrayAdapter<>(
                getActivity(), R.layout.lorritra_spinner_dropdown_item_1line,
                R.id.tvItem, items);
        lorritraSpinner.setAdapter(commonArrayAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_scan:
                requestInventoryBill();
                break;

            case R.id.etDate:
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(wsType.getWindowToken(), 0);
                MyDialog.showDatePickerDialog(getActivity(),
                        mDateSetListener).show();
                break;

            case R.id.tv_product:
                // hasPK is false when the user has no earlier stock check; product picking is then
                // refused and a full count is asked for instead.
                if(!hasPK()){
                    MyDialog.showToast(getActivity(), "首次盘库，请进行全盘！");
                    return;
                }
                // Rebuilds comma-joined lists from nameSpecs, each with a trailing comma. ["A,1",
                // "B,2"] gives "A,B," and "1,2,", which tells the picker what is already selected.
                // An empty spec ("A,") stays an empty piece (limit -1).
                productName = "";
                productSpec = "";
                for(int i=0;i<nameSpecs.size();i++){
                    String str =  nameSpecs.get(i);
                    String[] ns = str.split(",", -1);
                    productName = productName+ns[0]+",";
                    productSpec = productSpec +ns[1]+",";
                }

                bundle.putString("productName", productName);
                bundle.putString("productSpec", productSpec);



                // Request code 2 is the code that onActivityResult handles.
                openActivityForResult(getActivity(), SelectProductInventoryActivity.class, 2, bundle);

                break;
            default:
                break;

        }
    }

    /**
     * Any value of getHasStockCheck other than "0", including null, counts as having done a stock
     * check.
     */
    private boolean hasPK(){
        return !"0".equals(MyApp.getUser_2().getHasStockCheck());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // A cancelled pick leaves nameSpecs as it was.
                if (getActivity().RESULT_OK == resultCode) {
                    productSpec = data.getStringExtra("productSpec");
                    productName = data.getStringExtra("productName");

                    // Names and specs are paired by index. String.split drops the trailing empty
                    // element, so "A,B," gives ["A", "B"]; the specs keep their empty pieces (limit
                    // -1) so an empty spec still pairs. A name or spec containing a comma would
                    // shift the pairs.
                    String[] pnames = productName.isEmpty() ? new String[0] : productName.split(",");
                    String[] pspecs = productSpec.split(",", -1);
                    // The list is replaced, not merged, so the picker's result becomes the whole
                    // selection.
                    nameSpecs.clear();
                   for(int i=0;i<pnames.length;i++){
                       String name = pnames[i]+","+pspecs[i];
                       nameSpecs.add(name);
                   }
                    mProductAdapter.notifyDataSetChanged();

                }
                break;

        }

        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Returns the form to its starting state: empty date text and spinner prompt, a fresh spinner
     * adapter, planDate and billType back to null so the next submit needs both picked again, no
     * products, and the product section hidden.
     */
    private void reset(){
        etDate.setText("");
        wsType.setPrompt("");
        bindDataToLorritraSpinner(wsType, types);
        planDate = null;
        billType = null;
        productName = "";
        productSpec = "";
        nameSpecs.clear();
        mProductAdapter.notifyDataSetChanged();
        layout_product.setVisibility(View.INVISIBLE);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months run from 0 to 11, so one is added; month and day are then
            // zero-padded to two digits. For example, month 2 and day 5 give "-03-05" after the
            // year.
            ++month;
            String m = "";
            String d = "";
            if (String.valueOf(month).length() == 1) {
                m = "0" + month;
            } else {
                m = "" + month;
            }
            if (String.valueOf(dayOfMonth).length() == 1) {
                d = "0" + dayOfMonth;
            } else {
                d = "" + dayOfMonth;
            }

            planDate = year + "-" + m + "-" + d;
            etDate.setText(planDate);
        }
    };

    /**
     * Checks the date first and then the type, stopping with a toast at the first one missing.
     */
    private void requestInventoryBill() {
        if (TextUtils.isEmpty(planDate)) {
            MyDialog.showToast(getActivity(), "请选择计划盘库时间");
            return;
        }

        if (TextUtils.isEmpty(billType)) {
            MyDialog.showToast(getActivity(), "请选择盘库类型");
            return;
        }

        Map<String, String> params = MyApp.getUserParams();
        params.put("billType", billType);
        params.put("planDate", planDate);
        // Only barcode counts (type "1") send products, joined as for the picker: ["A,1", "B,"]
        // gives productName "A,B," and specMode "1,,". An empty selection sends two empty strings.
        if("1".equals(billType)){
            productName = "";
            productSpec = "";
            for(int i=0;i<nameSpecs.size();i++){
                String[] ns = nameSpecs.get(i).split(",", -1);
                productName = productName+ns[0]+",";
                productSpec = productSpec +ns[1]+",";
            }
            params.put("productName",productName);
            params.put("specMode",productSpec);
        }


        BaseRunnable baseRunnable = new BaseRunnable(getActivity(),
                mHandler);
        baseRunnable.setTargetUrl("applyStockCheckAction.do");
        baseRunnable.setParams(params);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        // The result is delivered to mHandler, and the progress dialog stays up until then.
        ThreadUtils.getExecutorInstance().execute(baseRunnable);

    }

    /**
     * -9 carries a plain String message; -1 and -2 carry a String[] with the message at index 0.
     * Success confirms the request and clears the form.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every outcome closes the progress dialog before anything else.
            MyDialog.dismissProgressDialog();

            switch (msg.what) {
                case -9:
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
                case -2:
                case -1:
                    String[] s2 = (String[]) msg.obj;
                    MyDialog.showToast(getActivity(), s2[0]);
                    break;
                case 0: {
                    MyDialog.showToast(getActivity(), "申请成功");
                    // After reset, planDate and billType are null, so a second tap on submit is
                    // stopped by the checks in requestInventoryBill.
                    reset();

                }
                break;
            }
            return false;
        }
    });



    /**
     * Keeps the reference it is given (here nameSpecs), so edits to that list show after
     * notifyDataSetChanged.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
        private List<String> mProductList;

        public ProductAdapter(List<String> productList) {
            mProductList = productList;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;

            public ViewHolder(View view) {
                super(view);
                tvName = (TextView) view.findViewById(R.id.tvName);

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_fiter_condition_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Every comma becomes two spaces, so "A,1" is shown as "A  1".
            holder.tvName.setText(mProductList.get(position).replace(",","  "));

        }

        @Override
        public int getItemCount() {
            return mProductList.size();
        }
    }


}
