/*
 * Shows the signed-in user's profile, point totals and account actions, and reads the user from
 * MyApp again on every resume. onCreateView binds the views in initView and registers this
 * fragment as click listener in setListener, so onClick dispatches by view id to dialogs, other
 * activities, the album picker or logout. Point totals are fetched off the calling thread by
 * queryPointAction and shown when mHandler handles message 0. An image picked from the album is
 * uploaded by updateHeadImage, whose result replaces the avatar.
 */
package com.fenridex.retailer.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.suppport.common.AWorker;
import com.fenridex.retailer.suppport.entity.User;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.UploadBatchActivity;
import com.fenridex.retailer.view.activity.IntegralDetailActivity;
import com.fenridex.retailer.view.activity.IntegralExchangeStandardActivity;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.fenridex.retailer.view.activity.PrivacyNewActivity;
import com.fenridex.retailer.view.activity.more.PersonalCenterActivity;
import com.fenridex.retailer.view.activity.privacy.ChangePasswordActivity;
import com.lorritra.library.application.AppMgr;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ImageHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.utility.UriHelper;
import com.lorritra.library.view.multimage.util.Bimp;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyFragment extends AppBaseFragment implements AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance and onCreate for the two string arguments.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code given to startActivityForResult for the album picker and matched again in
     * onActivityResult.
     */
    public static final int Request_Album = 1;

    private TextView tvUserName;
    private TextView tvUserID;
    private TextView tvRealName;
    private TextView tvUnitName;
    private TextView tvUnitAddress;
    private TextView tv_integral_overdue;
    private TextView tv_integral_current;
    private TextView tvPhoneNum;
    private TextView tv_for_the_record; // 备案号
    private Button btnQuit;
    private SimpleDraweeView ivPic;
    private RelativeLayout layout_integral_detail;
    private LinearLayout layout_integral_current;
    private LinearLayout layout_integral_overdue;
    private RelativeLayout layout_integral_product;
    private RelativeLayout layout_region;
    private TextView tv_region;
    private RelativeLayout rl4,rl6,rl7;
    private View view1,view2;
    private String mParam1;
    private String mParam2;

    private RelativeLayout rlChangePhone;
    private RelativeLayout rlChangePwd;

    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It is handed to the
     * BaseRunnable in queryPointAction, and its case 0 shows the point totals.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {

                case 0:
                    // Case 0 expects msg.obj to be a String array whose second element is the JSON
                    // response text. totalPoint goes to the current points label and usablePoint
                    // to the other points label.
                    JSONObject object = JSONHelper.getJSONObject(((String[])msg.obj)[1]);
                    String totalPoint = JSONHelper.getString(object,"totalPoint");
                    String usablePoint = JSONHelper.getString(object,"usablePoint");
                    String thisYearPoint = JSONHelper.getString(object,"thisYearPoint"); // 今年积分
                    tv_integral_current.setText(totalPoint);
                    tv_integral_overdue.setText(usablePoint);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyFragment.
     */
    public static MyFragment newInstance(String param1, String param2) {
        // The arguments travel in a Bundle set on the fragment, so they are available again when
        // the system recreates it through the empty constructor.
        MyFragment fragment = new MyFragment();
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
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initView(view);
        setListener();
        return view;
    }

    /**
     * Binds every view used later. setListener and onResume dereference these fields, so this must
     * run first, as onCreateView does. The avatar is set here only when the user has a non-empty
     * head URL.
     */
    @SuppressLint("ResourceType")
    private void initView(View view) {
        rl6 = (RelativeLayout) view.findViewById(R.id.rl6);
        rl7 = (RelativeLayout) view.findViewById(R.id.rl7);
        ivPic = (SimpleDraweeView) view.findViewById(R.id.ivPic);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvUserID = (TextView) view.findViewById(R.id.tvUserID);
        tvRealName = (TextView) view.findViewById(R.id.tvRealName);
        tvPhoneNum = (TextView) view.findViewById(R.id.tvPhoneNum);
        tvUnitName = (TextView) view.findViewById(R.id.tvUnitName);
        tvUnitAddress = (TextView) view.findViewById(R.id.tvUnitAddress);
        tv_region = (TextView) view.findViewById(R.id.tv_region);
        tv_integral_current = (TextView) view.findViewById(R.id.tv_integral_current);
        tv_integral_overdue = (TextView) view.findViewById(R.id.tv_integral_overdue);
        rl4 = (RelativeLayout) view.findViewById(R.id.rl4);
        layout_region = (RelativeLayout) view.findViewById(R.id.layout_region);  // 区域
        layout_integral_detail = (RelativeLayout) view.findViewById(R.id.layout_integral_detail); // 积分明细
        layout_integral_current = (LinearLayout) view.findViewById(R.id.layout_integral_current); // 当前积分
        layout_integral_overdue = (LinearLayout) view.findViewById(R.id.layout_integral_overdue); // 过期积分
        layout_integral_product = (RelativeLayout) view.findViewById(R.id.layout_integral_product); // 积分兑换
        view1 = (View) view.findViewById(R.id.view1); // 积分明细
        view2 = (View) view.findViewById(R.id.view2); // 积分兑换

        rlChangePhone = (RelativeLayout)view.findViewById(R.id.rl2);
        rlChangePwd = (RelativeLayout)view.findViewById(R.id.rl5);
        btnQuit = (Button)view.findViewById(R.id.btnQuit);

        User user = MyApp.getUser_2();
        if (user != null && !StringHelper.isNullOrEmpty(user.getHeadUrl())) {
            ivPic.setImageURI(Uri.parse(user.getHeadUrl()));
        }

        tv_for_the_record = (TextView) view.findViewById(R.id.tv_for_the_record); // 备案号
        String sContent = "沪ICP备14024921号-12A";
        // The record number label gets this fragment as click listener here rather than in
        // setListener, and onClick handles it by its id.
        tv_for_the_record.setText(String.format("ICP备案号：%s >", sContent));
        tv_for_the_record.setOnClickListener(this);
    }

    /**
     * Every view registered here shares onClick, which tells them apart by id. A view without a
     * matching case, such as rl2, layout_region or the two points totals, falls into default and
     * does nothing.
     */
    protected void setListener(){
        rlChangePhone.setOnClickListener(this);
        rlChangePwd.setOnClickListener(this);
        btnQuit.setOnClickListener(this);
        ivPic.setOnClickListener(this);
        rl4.setOnClickListener(this);
        layout_region.setOnClickListener(this);
        layout_integral_detail.setOnClickListener(this);
        layout_integral_current.setOnClickListener(this);
        layout_integral_overdue.setOnClickListener(this);
        layout_integral_product.setOnClickListener(this);
        rl6.setOnClickListener(this);
        rl7.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is read again on each resume, so changes made in activities opened from here
        // show on return. With no user, the labels keep their previous text.
        User user = MyApp.getUser_2();
        if (user != null) {
            tv_region.setText(user.getUserArea());
            tvUserName.setText(user.getName());
            tvUserID.setText(user.getLoginName());
            tvRealName.setText(user.getName());
            tvPhoneNum.setText(user.getMobile());
            tvUnitName.setText(user.getOrganName());
            tvUnitAddress.setText(user.getOrganName());
        }

        // Users whose sales flag is exactly "1" lose the points detail, the points exchange, their
        // dividers and rl6. Nothing in this class makes these views visible again.
        if(MyApp.getUser_2() != null &&!TextUtils.isEmpty(MyApp.getUser_2().getSales())&&("1".equals(MyApp.getUser_2().getSales() ))){

            layout_integral_detail.setVisibility(View.GONE); // 积分明细
            layout_integral_product.setVisibility(View.GONE); // 积分兑换
            view1.setVisibility(View.GONE); // 积分明细
            view2.setVisibility(View.GONE); // 积分兑换
            rl6.setVisibility(View.GONE);
        }
        // Point totals are queried on every resume, not only when the fragment is first created.
        queryPointAction();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_for_the_record://点击备案号，弹出提示框
                // Cancel does nothing. Confirm hands the record system address to whichever app
                // handles ACTION_VIEW.
                MyDialog.showAlertDialog(getActivity(),
                        "提示",
                        "您将离开本App跳转到工信部备案管理系统，请注意您的信息安全。",
                        "取消", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent= new Intent();
                                intent.setData(Uri.parse("https://beian.miit.gov.cn"));
                                intent.setAction(Intent.ACTION_VIEW);
                                getActivity().startActivity(intent); //启动浏览器
                            }
                        });
                break;
            case R.id.layout_integral_detail: // 积分明细
                openActivity(getActivity(), IntegralDetailActivity.class);
                break;
            case R.id.layout_integral_product: // 积分兑换
                openActivity(getActivity(), IntegralExchangeStandardActivity.class);
                break;
            case R.id.btnQuit:
                // When isBKD is true, logout first checks for barcodes stored under this user
                // name. Answering yes goes to the upload screen without logging out; answering no
                // logs out the same way as the other branches.
                if (MyApp.getUser_2().isBKD()) {
                    boolean isExist = CodeService.isExists(getActivity(), getUserName());
                    if (isExist) {
                        // 弹出对话框 存在条码，是否上传
                        MyDialog.showAlertDialog(getActivity(), "提示",
                                "存在未上传的条码，是否前往上传条码？", "是", "否",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        openActivity(getActivity(), UploadBatchActivity.class);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        AppMgr.getInstance().finishActivities();
                                        openActivity(getActivity(), LoginActivity.class);
                                        getActivity().finish();
                                    }
                                });
                    } else {
                        // Logout order: finish the activities tracked by AppMgr, start the login
                        // screen from the host activity, then finish the host itself.
                        AppMgr.getInstance().finishActivities();
                        openActivity(getActivity(), LoginActivity.class);
                        getActivity().finish();
                    }
                } else {
                    AppMgr.getInstance().finishActivities();
                    openActivity(getActivity(), LoginActivity.class);
                    getActivity().finish();
                }
                break;
            case R.id.ivPic:
                // Opens the gallery picker for any image type; the chosen image comes back in
                // onActivityResult under Request_Album.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                /*
                 * 如果限制上传到服务器的图片类型时可以直接写如：
                 * 图片："image/jpeg 和 image/png"等的类型 所有类型则写 "image/*"
                 */
                intent.setType("image/*");
                startActivityForResult(intent, Request_Album);
                break;
            case R.id.rl4:
                // rl4 only shows a toast and opens nothing.
                MyDialog.showToast(getActivity(), "维护中");
                break;
            // rl5 is the view held as rlChangePwd. rl6 reaches the same password screen through a
            // plain startActivity.
            case R.id.rl5:
                openActivity(getActivity(), ChangePasswordActivity.class);
                break;

            case R.id.rl6:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;

            case R.id.rl7:
                //隐私用户协议
                Bundle bundle7 = new Bundle();
                // Sends isAgree "0" to the privacy screen, the same extra the list path in
                // onItemClick sends.
                bundle7.putString("isAgree", "0");
                startActivity(new Intent(getActivity(), PrivacyNewActivity.class).putExtras(bundle7));
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Album results are consumed here and return before super is called; any other request
            // code falls through to the superclass. Only RESULT_OK starts the upload, so a
            // cancelled pick changes nothing.
            case Request_Album:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    // The content Uri is resolved to a file path because the upload reads a File.
                    String path = UriHelper.getPath(getActivity(), selectedImage);
                    updateHeadImage(path);
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0, 1 and 2 open the personal center, the change password screen and the
        // privacy agreement; any other position does nothing.
        switch (position) {
            case 0:
                //个人资料
                startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case 2:
                //隐私用户协议
                Bundle bundle = new Bundle();
                bundle.putString("isAgree", "0");
                startActivity(new Intent(getActivity(), PrivacyNewActivity.class).putExtras(bundle));
                break;
        }
    }

    /**
     * Runs an AWorker that uploads the file at path. The outcome arrives in onResult keyed by
     * Id_Image, and a failure that carries a message arrives in onResultError and is shown as a
     * toast.
     */
    private void updateHeadImage(final String path) {
        AWorker aSyncWorker = new AWorker(getActivity()) {
            private static final String Id_Image = "Id_Image";

            @Override
            protected Object doInBackground(Object... params) {
                File file = new File(path);
                File[] files = new File[] {file};
                String[] fileParamNames = new String[]{"idcodefile"};
                // The user params are copied into a new map, so adding the credentials does not
                // change the map MyApp returned.
                Map<String, String> map = new HashMap<>(MyApp.getUserParams());
                map.put("Username", MyApp.getLoginName());
                map.put("Password", MyApp.getSharedPassword());
                String url = "uploadUserImgAction.do";

                // The file is sent under the part name idcodefile alongside the form fields.
                // doInBackground returns null because the outcome is delivered to onResult.
                postFiles(Id_Image, url, map, files, fileParamNames);
                return null;
            }

            @Override
            protected void onResultError(String id, String message, Object data) {
                if (!StringHelper.isNullOrEmpty(message)) {
                    MyDialog.showToast(getContext(), message);
                }
            }

            @Override
            protected void onResult(String id, int errorCode, String errorInfo, Object data, String url, Object userData) {
                if (Id_Image.equals(id)) {
                    // errorInfo is shown whenever it is non-empty, even when errorCode is 0.
                    if (!StringHelper.isNullOrEmpty(errorInfo)) {
                        MyDialog.showToast(getContext(), errorInfo);
                    }
                    // The avatar is replaced only when errorCode is 0 and data is a JSON object
                    // with a non-empty imgurl; otherwise the old picture stays.
                    if (errorCode == 0 && data != null) {
                        JSONObject object = (JSONObject)data;
                        String imgurl = JSONHelper.getString(object, "imgurl");
                        if (StringHelper.isNullOrEmpty(imgurl)) {
                            return;
                        }

                        ivPic.setImageURI(Uri.parse(imgurl));
                    }
                }
            }
        };

        // Set before execute: the worker requires network, tells the user when disconnected and
        // shows a progress dialog with the given text.
        aSyncWorker.setNeedNetwork(true);
        aSyncWorker.setShowNetworkDisconnectTips(true);
        aSyncWorker.setShowProgressDialogTips(true);
        aSyncWorker.setProgressDialogTips("正在修改头像...");
        aSyncWorker.execute();
    }

    /**
     * Downscales the image at path with Bimp and crops it to a circle sized to ivPic's layout
     * width and height. Returns null when reading throws or no bitmap results.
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
        Bitmap roundBitmap = ImageHelper.createCircleImage(bitmap, ivPic.getLayoutParams().width, ivPic.getLayoutParams().height);
        return roundBitmap;
    }

    // 查询积分
    private void queryPointAction() {
        // Unlike in updateHeadImage, the params map from MyApp is passed on as it is, without a
        // copy.
        Map<String, String> params = MyApp.getUserParams();

        // The runnable gets mHandler so its answer can reach case 0 there. It runs on the executor
        // from ThreadUtils rather than on the calling thread.
        BaseRunnable runnable = new BaseRunnable(getActivity(), mHandler);
        runnable.setTargetUrl("queryUserPointAction.do");
        runnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(runnable);
    }
}
