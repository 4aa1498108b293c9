/*
 * Shows the logged-in user's point balance and a date- and type-filtered history of point changes,
 * and lets the user replace the avatar. initView sets a default range from last month to today,
 * fills the gain/spend spinner, shows any saved avatar and requests the history, while onResume
 * requests the balance each time the screen returns. Both requests run a BaseRunnable on the
 * shared executor and report to separate handlers: mHandler fills the balance labels and handler
 * refills the list backing the adapter. A tapped avatar opens the gallery, and the picked file is
 * uploaded by an AWorker; on success it is copied into app storage, saved as the head path and
 * shown as a circle.
 */
package com.fenridex.retailer.view.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.AWorker;
import com.fenridex.retailer.suppport.entity.MyIntegralDetailBean;
import com.fenridex.retailer.suppport.entity.User;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.ImageHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.utility.UriHelper;
import com.lorritra.library.view.LorritraSpinner;
import com.lorritra.library.view.multimage.util.Bimp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyIntegralActivity extends AppBaseActivity {

    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    public static final int Request_Album = 1;

    LorritraSpinner wsType;

    /**
     * Tells the shared date listener which field to write: tapping the start field sets it to true
     * and tapping the end field sets it to false, before the picker opens.
     */
    boolean isStart = true;

    private TextView tv_start;
    private TextView tv_end;
    Button btn_comfirm;

    /**
     * Each row holds {code sent as mode, label shown}; a spinner position indexes these rows, so
     * codes and labels must stay paired in this order.
     */
    String[][] types = {
            {"1", "获得",},
            {"2", "消耗",},
    };

    String startDate;
    String endDate;
    /**
     * Stays empty until a type is picked, so queries before then send an empty mode.
     */
    String billType = "";

    private ImageView ivPic;
    private TextView tvUserName;
    private TextView tvUnitAddress;
    private TextView tv_integral_current;
    private TextView tv_integral_overdue;

    RecyclerView recyclerView;
    MyIntegralDetailAdapter myIntegralDetailAdapter;
    /**
     * This one list instance is handed to the adapter and afterwards only cleared and refilled in
     * place, followed by notifyDataSetChanged.
     */
    List<MyIntegralDetailBean> myIntegralDetailBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_my_integral);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Name and organization are refreshed on every resume, and then the balance is requested
        // again.
        User user = MyApp.getUser_2();
        tvUserName.setText(user.getName());
        tvUnitAddress.setText(user.getOrganName());

        queryPointAction();
    }

    @Override
    protected void initView() {
        setHeader("我的积分", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        ivPic=imageViewInit(R.id.ivPic);
        tvUserName=textViewInit(R.id.tvUserName);
        tvUnitAddress=textViewInit(R.id.tvUnitAddress);
        tv_integral_current = findViewById(R.id.tv_integral_current);
        tv_integral_overdue = findViewById(R.id.tv_integral_overdue);
        btn_comfirm = findViewById(R.id.btn_comfirm);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);

        // The default range runs from DateTimeHelper.getLastMonth() to today as yyyy-MM-dd, and
        // these strings are what getList sends until a picker changes them.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);

        wsType = findViewById(R.id.wsType);
        // The text field is disabled, so the type is set only through item clicks, which update
        // billType.
        wsType.getActvText().setHint("获得/消耗");
        wsType.getActvText().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getLinearLayout().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);
        wsType.getActvText().setEnabled(false);
        wsType.setWeight(0, 89, 11);
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the code column is kept; picking the second entry sets billType to "2".
                billType = types[position][0];
            }
        });
        bindDataToLorritraSpinner(wsType, types);

        User user = MyApp.getUser_2();
        // The saved avatar is shown only when a path is stored and that file still exists on disk.
        String headPath = user.getHeadPath();
        if (!StringHelper.isNullOrEmpty(headPath)) {
            File file = new File(headPath);
            if (file.exists()) {
                ivPic.setImageBitmap(createBitmap(file.getAbsolutePath()));
            }
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myIntegralDetailAdapter = new MyIntegralDetailAdapter(R.layout.item_integral_detail);
        // The adapter shows this empty layout whenever the list has no items.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        myIntegralDetailAdapter.setEmptyView(view);
        recyclerView.setAdapter(myIntegralDetailAdapter);
        myIntegralDetailAdapter.setNewData(myIntegralDetailBeans);

        // The history is requested once here with the default range; later queries come from the
        // confirm button.
        getList();

    }

    @Override
    protected void setListener() {
        btn_comfirm.setOnClickListener(this);
        ivPic.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Request_Album:
                // A cancelled pick returns without uploading anything.
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The picked content URI is resolved to a file path, which both the upload and the
                // later copy read.
                String path = UriHelper.getPath(this, data.getData());
                updateHeadImage(path);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, so one is added, and single digits are padded:
            // monthOfYear 2 and dayOfMonth 5 become "-03-05" after the year.
            String monthText = "";
            if (String.valueOf((monthOfYear + 1)).length() == 1) {
                monthText = "0" + (monthOfYear + 1);
            } else {
                monthText = "" + (monthOfYear + 1);
            }
            String dayText = "";
            if (String.valueOf(dayOfMonth).length() == 1) {
                dayText = "0" + dayOfMonth;
            } else {
                dayText = "" + dayOfMonth;
            }
            // Only the field chosen by isStart changes, and the new range is not queried until the
            // confirm button is tapped.
            if (isStart) {
                startDate = year + "-" + monthText + "-" + dayText;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + monthText + "-" + dayText;
                tv_end.setText(endDate);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPic:
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                startActivityForResult(i, Request_Album);
                break;
            case R.id.btn_comfirm:
                getList();
                break;
            case R.id.tv_start:
                isStart = true;
                // isStart is set before the dialog opens because both date fields share one
                // listener.
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;
        }
    }

    /**
     * Only the label column goes to the adapter, in array order, so a spinner position lines up
     * with the same row of types; null or empty input yields an empty adapter.
     */
    private void bindDataToLorritraSpinner(LorritraSpinner lorritraSpinner, String[][] pickers) {
        List<String> result = new ArrayList<>();
        if (pickers != null && pickers.length > 0) {
            for (String[] obj : pickers) {
                result.add(obj[1]);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this
                , R.layout.lorritra_spinner_dropdown_item_1line
                , R.id.tvItem
                , result);
        lorritraSpinner.setAdapter(adapter);
    }


    private void updateHeadImage(final String sourcePath) {
        AWorker worker = new AWorker(this) {
            // Tag passed to postFiles and checked in onResult to recognise this upload's result.
            private final static String Id_Image = "Id_Image";

            @Override
            protected Object doInBackground(Object... objects) {
                File file = new File(sourcePath);
                // Login name and password are added to the common user params, and the image is
                // sent under the field name idcodefile.
                Map<String, String> params = MyApp.getUserParams();
                params.put("Username", MyApp.getLoginName());
                params.put("Password", MyApp.getSharedPassword());
                postFiles(Id_Image, "uploadUserImgAction.do", params, new File[]{file}, new String[]{"idcodefile"});
                return null;
            }

            @Override
            protected void onResultError(String method, String error, Object exception) {
                if (!StringHelper.isNullOrEmpty(error)) {
                    MyDialog.showToast(getContext(), error);
                }
            }

            @Override
            protected void onResult(String method, int tag, String errmsg, Object data, String currentTime, Object obj) {
                // Only results for the upload tag are handled. Any server message is toasted
                // first, and the copy runs only when tag is 0 and data is present.
                if (Id_Image.equals(method)) {
                    if (!StringHelper.isNullOrEmpty(errmsg)) {
                        MyDialog.showToast(getContext(), errmsg);
                    }
                    if (tag != 0 || data == null) {
                        return;
                    }
                    // The server's imgurl supplies only the file name, which names the local copy
                    // under the app's files/head directory.
                    String relPath = JSONHelper.getString((JSONObject) data, "imgurl");
                    if (StringHelper.isNullOrEmpty(relPath)) {
                        return;
                    }
                    String filename = new File(relPath).getName();
                    String destPath = MyIntegralActivity.this.getFilesDir().getAbsolutePath() + "/head/" + filename;
                    // The picked file is copied into app storage, and that copy becomes the saved
                    // head path, so later launches read the copy rather than the gallery file.
                    FileHelper.copyFile(sourcePath, destPath);
                    MyApp.getUser_2().setHeadPath(destPath);
                    MyApp.saveUserData();
                    ivPic.setImageBitmap(createBitmap(sourcePath));
                }
            }
        };
        // The upload needs network, shows a tip when disconnected, and runs under a progress
        // dialog with the message below.
        worker.setNeedNetwork(true);
        worker.setShowNetworkDisconnectTips(true);
        worker.setShowProgressDialogTips(true);
        worker.setProgressDialogTips("正在修改头像...");
        worker.execute();
    }

    /**
     * Decodes a downscaled bitmap through Bimp and crops it to a circle sized from ivPic's layout
     * params; a decode failure is logged and yields null.
     */
    private Bitmap createBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = Bimp.revitionImageSize(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        return ImageHelper.createCircleImage(bitmap, ivPic.getLayoutParams().width, ivPic.getLayoutParams().height);
    }

    /**
     * Balance handler: a what of 0 carries a String array whose second element is the JSON.
     * totalPoint goes to the current label and usablePoint to the other; other codes are ignored.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject jsonObject = JSONHelper.getJSONObject(((String[]) msg.obj)[1]);

                String totalPoint = JSONHelper.getString(jsonObject, "totalPoint");
                String usablePoint = JSONHelper.getString(jsonObject, "usablePoint");
                JSONHelper.getString(jsonObject, "thisYearPoint");
                tv_integral_current.setText(totalPoint);
                tv_integral_overdue.setText(usablePoint);
            }
            return false;
        }
    });

    /**
     * 查询积分
     */
    private void queryPointAction() {
        // Only the common user params are sent here, with no date or type filter.
        Map<String, String> params = MyApp.getUserParams();
        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("queryUserPointAction.do");
        runnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(runnable);
    }


    /**
     * History handler: it first closes any progress dialog. A code of 0 parses the array's second
     * element, -9 toasts the message string, and any other code empties the list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    String[] str = (String[]) msg.obj;

                    showData(str[1]);
                    break;
                case -9:
                    MyDialog.showToast(MyIntegralActivity.this, (String) msg.obj);
                    break;
                default:
                    myIntegralDetailBeans.clear();
                    myIntegralDetailAdapter.notifyDataSetChanged();
                    break;

            }
            return false;
        }
    });

    private void getList() {
        // Sends the current range and billType as mode, whatever the pickers and spinner last set.
        Map<String, String> params = MyApp.getUserParams();
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("mode", billType);
        BaseRunnable runnable = new BaseRunnable(this, handler);
        runnable.setTargetUrl("queryUserPointDetailAction.do");
        runnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * The list is cleared first, so an empty payload leaves an empty list and the empty view;
     * otherwise the JSON array is parsed into beans.
     */
    private void showData(String data) {
        myIntegralDetailBeans.clear();
        if (!TextUtils.isEmpty(data)) {
            Type type = new TypeToken<List<MyIntegralDetailBean>>() {
            }.getType();
            List<MyIntegralDetailBean> list = new Gson().fromJson(data, type);
            myIntegralDetailBeans.addAll(list);

        }
        myIntegralDetailAdapter.notifyDataSetChanged();

    }

    /**
     * Binds each bean's point, mode, status, change date and reason label into one
     * item_integral_detail row.
     */
    class MyIntegralDetailAdapter extends BaseQuickAdapter<MyIntegralDetailBean, BaseViewHolder> {

        public MyIntegralDetailAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, MyIntegralDetailBean item) {
            helper.setText(R.id.tv_integral, item.getPoint());
            helper.setText(R.id.tv_type, item.getMode());
            helper.setText(R.id.tv_state, item.getStatus());
            helper.setText(R.id.tv_date, StringHelper.startString(item.getPointChangeDate(), 10));
            helper.setText(R.id.tv_des, item.getPointChangeReasonLabel());
        }
    }
}
