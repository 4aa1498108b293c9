/*
 * Shows the signed-in user's profile and point balances, lets the user replace the avatar with a
 * gallery image, and routes to the phone, password, point-detail, point-exchange, barcode-upload
 * and login screens. onResume rereads the user object from MyApp into the text views and starts an
 * asynchronous point query whose JSON reply reaches mHandler. An avatar tap starts a gallery pick
 * tagged Request_Album; onActivityResult passes the chosen file path to updateHeadImage. That
 * method uploads the file through an AWorker and, on success, copies it into the app's files/head
 * folder and stores the copy's path on the user, which initView reads to show the cached avatar
 * later.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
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
import com.fenridex.retailer.view.activity.privacy.ChangePasswordActivity;
import com.lorritra.library.application.AppMgr;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.ImageHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.utility.UriHelper;
import com.lorritra.library.view.multimage.util.Bimp;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class PersonalCenterActivity extends AppBaseActivity
{
    /**
     * Avatar view; its layout width and height also size the circular bitmap built in
     * createBitmap.
     */
    private ImageView ivPic;

    private TextView tvUserName;
    private TextView tvUserID;
    private TextView tvRealName;
    private TextView tvPhoneNum;
    private TextView tvUnitName;
    private TextView tvUnitAddress;
    private TextView tv_region;
    private TextView tv_integral_current;
    private TextView tv_integral_overdue;
    private TextView tv_for_the_record;

    private Button btnQuit;
    private RelativeLayout rlChangePhone;
    private RelativeLayout rlChangePwd;
    private RelativeLayout rl4;
    private RelativeLayout layout_region;
    private RelativeLayout layout_integral_detail;
    private LinearLayout layout_integral_current;
    private LinearLayout layout_integral_overdue;
    private RelativeLayout layout_integral_product;

    /**
     * Request code that ties the gallery pick started in onClick to its branch in
     * onActivityResult.
     */
    public static final int Request_Album = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_personal_center);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reread on every resume rather than once, so the fields follow the current user object
        // after returning from another screen.
        User user = MyApp.getUser_2();
        tv_region.setText(user.getUserArea());
        tvUserName.setText(user.getName());
        tvUserID.setText(user.getLoginName());
        tvRealName.setText(user.getName());
        tvPhoneNum.setText(user.getMobile());
        tvUnitName.setText(user.getOrganName());
        tvUnitAddress.setText(user.getOrganName());

        // Points are fetched again on each resume; the reply is handled later by mHandler, not
        // here.
        queryPointAction();

        //销售登录特殊处理
        if (MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().getSales()) && "1".equals(MyApp.getUser_2().getSales()))
        {
            // Applies only when the sales flag is exactly "1"; any other value, empty or null
            // leaves the point detail and exchange rows and both dividers as laid out, and nothing
            // here shows them again.
            layout_integral_detail.setVisibility(View.GONE);
            layout_integral_product.setVisibility(View.GONE);

            findViewById(R.id.view1).setVisibility(View.GONE);
            findViewById(R.id.view2).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView()
    {
        setHeader(getStringById(R.string.menu_item_personal_center), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        ivPic = imageViewInit(R.id.ivPic);
        tvUserName = textViewInit(R.id.tvUserName);
        tvUserID = textViewInit(R.id.tvUserID);
        tvRealName = textViewInit(R.id.tvRealName);
        tvPhoneNum = textViewInit(R.id.tvPhoneNum);
        tvUnitName = textViewInit(R.id.tvUnitName);
        tvUnitAddress = textViewInit(R.id.tvUnitAddress);
        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_integral_current = (TextView) findViewById(R.id.tv_integral_current);
        tv_integral_overdue = (TextView) findViewById(R.id.tv_integral_overdue);


        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        layout_region = (RelativeLayout) findViewById(R.id.layout_region);
        layout_integral_detail = (RelativeLayout) findViewById(R.id.layout_integral_detail);
        layout_integral_current = (LinearLayout) findViewById(R.id.layout_integral_current);
        layout_integral_overdue = (LinearLayout) findViewById(R.id.layout_integral_overdue);
        layout_integral_product = (RelativeLayout) findViewById(R.id.layout_integral_product);

        rlChangePhone = relativeLayoutInit(R.id.rl2);
        rlChangePwd = relativeLayoutInit(R.id.rl5);

        btnQuit = buttonInit(R.id.btnQuit);

        // The cached avatar is used only when a head path is stored and that file still exists;
        // otherwise the layout's default image stays.
        User user = MyApp.getUser_2();
        if (!StringHelper.isNullOrEmpty(user.getHeadPath()))
        {
            File file = new File(user.getHeadPath());
            if (file.exists())
            {
                ivPic.setImageBitmap(createBitmap(file.getAbsolutePath()));
            }
        }

        tv_for_the_record = (TextView) findViewById(R.id.tv_for_the_record);
        tv_for_the_record.setText(String.format("ICP备案号：%s >", "沪ICP备14024921号-12A"));
        // Tapping the record number opens a confirmation dialog, handled in onClick, before
        // leaving the app.
        tv_for_the_record.setOnClickListener(this);
    }

    /**
     * Every view here routes to this activity's onClick; the two point-balance layouts have no
     * case there, so their taps fall to default and do nothing.
     */
    @Override
    protected void setListener()
    {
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only Request_Album is handled here: a cancelled or failed pick returns silently, and any
        // other request code goes to the superclass.
        switch (requestCode)
        {
            case Request_Album:
            {
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                // The gallery returns a content Uri; UriHelper turns it into a file path for the
                // upload and the later copy.
                updateHeadImage(UriHelper.getPath(this, data.getData()));
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivPic:
                // 选择照片
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // ACTION_PICK with an image MIME type lets the user choose any image; the answer
                // comes back through onActivityResult.
                startActivityForResult(intent, Request_Album);
                break;
            case R.id.rl2:
                // 更改手机号码
                openActivity(this, ChangePhoneActivity.class, false);
                break;

            case R.id.rl5:
                // 更改密码
                openActivity(this, ChangePasswordActivity.class, false);
                break;
            case R.id.rl4:
                // This row shows a maintenance toast only and opens nothing.
                MyDialog.showToast(this, "维护中");
                break;
            case R.id.layout_integral_detail://积分明细
                openActivity(this, IntegralDetailActivity.class, false);
                break;
            case R.id.layout_integral_product: //积分兑换商品
                openActivity(this, IntegralExchangeStandardActivity.class, false);
                break;
            case R.id.tv_for_the_record:
                // Cancel does nothing; confirm sends an ACTION_VIEW intent so whichever app
                // handles web links opens the external record-filing site.
                MyDialog.showAlertDialog(this, "提示", "您将离开本App跳转到工信部备案管理系统，请注意您的信息安全。", "取消", "确定", (dialog, which) -> {
                }, (dialog, which) -> {
                    Intent intent1 = new Intent();
                    intent1.setData(Uri.parse("https://beian.miit.gov.cn"));
                    intent1.setAction("android.intent.action.VIEW");
                    startActivity(intent1);
                });
                break;
            case R.id.btnQuit:
                // 退出
                if (MyApp.getUser_2().isBKD() && CodeService.isExists(this, getUserName()))
                {
                    MyDialog.showAlertDialog(this, "提示", "存在未上传的条码，是否前往上传条码？", "是", "否", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The first listener opens the batch upload screen and does not log
                            // out.
                            openActivity(PersonalCenterActivity.this, UploadBatchActivity.class, true);
                        }
                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();

                            // The second listener logs out: it finishes the activities tracked by
                            // AppMgr, then opens the login screen.
                            AppMgr.getInstance().finishActivities();
                            openActivity(PersonalCenterActivity.this, LoginActivity.class, true);
                        }
                    });
                }
                else
                {
                    // Without pending codes, logout uses the same two steps as declining the
                    // upload.
                    AppMgr.getInstance().finishActivities();
                    openActivity(this, LoginActivity.class, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新头像
     */
    private void updateHeadImage(String path)
    {
        // The worker must have a network, shows a tip when it is offline and shows a progress
        // dialog while it runs; path is captured by the anonymous worker for both the upload and
        // the later local copy.
        AWorker worker = new AWorker(this)
        {
            // Tags the upload so onResult can tell its reply apart from others.
            private final static String Id_Image = "Id_Image";

            @Override
            protected Object doInBackground(Object... params)
            {
                // 创建parames
                File file = new File(path);

                // 开始进行请求
                Map<String, String> map = MyApp.getUserParams();

                // The shared user params get the login name and saved password added; Map.put
                // replaces any values already stored under these keys.
                map.put("Username", MyApp.getLoginName());
                map.put("Password", MyApp.getSharedPassword());

                String url = "uploadUserImgAction.do";

                // The file goes up under the form field "idcodefile"; the reply arrives through
                // onResult or onResultError, so doInBackground just returns null.
                postFiles(Id_Image, url, map, new File[]{file}, new String[]{"idcodefile"});

                return null;
            }

            @Override
            protected void onResultError(String tag, String message, Object extra)
            {
                // 用Toast来做提示输出提示
                if (!StringHelper.isNullOrEmpty(message))
                {
                    MyDialog.showToast(getContext(), message);
                }
            }

            // The server message is shown first, even when errorCode is nonzero; processing stops
            // on a nonzero code, null data or an empty imgurl.
            @Override
            protected void onResult(String tag, int errorCode, String message, Object data, String url, Object extra)
            {
                // 根据不同的句柄来进行不同操作
                if (Id_Image.equals(tag))
                {
                    // 用Toast来做提示输出提示
                    if (!StringHelper.isNullOrEmpty(message))
                    {
                        MyDialog.showToast(getContext(), message);
                    }

                    if (errorCode != 0 || data == null)
                    {
                        return;
                    }

                    String imageURL = JSONHelper.getString((JSONObject) data, "imgurl");
                    if (StringHelper.isNullOrEmpty(imageURL))
                    {
                        return;
                    }

                    // Only the file name of the returned URL is kept: for a URL ending in abc.jpg
                    // the picked file is copied to files/head/abc.jpg, and that path is saved so
                    // initView can show it later.
                    File file = new File(imageURL);
                    String fileName = file.getName();
                    File fileHead = new File(getFilesDir().getAbsolutePath() + "/head");
                    String toPath = fileHead.getAbsolutePath() + "/" + fileName;
                    FileHelper.copyFile(path, toPath);

                    MyApp.getUser_2().setHeadPath(toPath);
                    MyApp.saveUserData();

                    // The avatar is redrawn from the picked file, not from the copy.
                    ivPic.setImageBitmap(createBitmap(path));
                }
            }
        };
        worker.setNeedNetwork(true);
        worker.setShowNetworkDisconnectTips(true);
        worker.setShowProgressDialogTips(true);
        worker.setProgressDialogTips("正在修改头像...");
        worker.execute();
    }


    /**
     * Loads a downscaled bitmap through Bimp, returns null when loading fails or throws
     * IOException, and otherwise crops it to a circle at the avatar view's layout size.
     */
    private Bitmap createBitmap(String path)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = Bimp.revitionImageSize(path);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        if (null == bitmap)
        {
            return null;
        }

        return ImageHelper.createCircleImage(bitmap, ivPic.getLayoutParams().width, ivPic.getLayoutParams().height);
    }


    /**
     * Built while the activity is constructed on the main thread, so the callback runs there and
     * may update views directly.
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {

            // Only what 0 is handled; obj is read as a String array whose second element holds the
            // JSON reply.
            if (msg.what == 0)
            {
                String[] dataResult = (String[]) msg.obj;
                JSONObject obj = JSONHelper.getJSONObject(dataResult[1]);

                //总积分
                String totalPoint = JSONHelper.getString(obj, "totalPoint");
                //可用积分
                String usablePoint = JSONHelper.getString(obj, "usablePoint");
                //年度积分
                String thisYearPoint = JSONHelper.getString(obj, "thisYearPoint");

                // totalPoint is shown in the current-points field and usablePoint in the second
                // field.
                tv_integral_current.setText(totalPoint);
                tv_integral_overdue.setText(usablePoint);

            }
            // Returning false lets Handler also run its own handleMessage, which does nothing by
            // default.
            return false;
        }
    });

    /**
     * 查询用户积分
     */
    private void queryPointAction()
    {
        // 创建parames
        Map<String, String> map = MyApp.getUserParams();

        // Sends the user params to queryUserPointAction.do on the shared executor; mHandler is
        // passed in so the reply returns to the main thread.
        BaseRunnable runnable = new BaseRunnable(this, this.mHandler);
        runnable.setTargetUrl("queryUserPointAction.do");
        runnable.setParams(map);
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

}
