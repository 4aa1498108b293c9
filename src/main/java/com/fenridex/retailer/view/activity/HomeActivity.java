/*
 * Main screen shown after login. It builds a bottom tab bar whose pages depend on the current
 * user's sales flag, and switches pages by hiding every tagged fragment and then showing or adding
 * the chosen one. At start it shows a progress dialog and runs a data download on a worker thread;
 * the handler callback closes the dialog and may prompt for a password change. For users whose
 * sales flag is not "1", it may show stock-check and survey dialogs and queries the service for an
 * unanswered questionnaire. Survey answers, the questionnaire query and a mall auto-login URL
 * request are all form POSTs that carry the stored login name and password.
 */
package com.fenridex.retailer.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.PKTipsDialog;
import com.fenridex.retailer.suppport.dialog.SaleNDProductDialog;
import com.fenridex.retailer.suppport.runnable.DownloadDataRunnable;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.entity.QueryQuestionnaireData;
import com.fenridex.retailer.view.activity.privacy.ChangePasswordActivity;
import com.fenridex.retailer.view.fragment.HomeFragment;
import com.fenridex.retailer.view.fragment.MyFragment;
import com.fenridex.retailer.view.fragment.ReportFragment;
import com.lorritra.library.application.AppMgr;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.JSONHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.item.NormalItemView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

// 主页面
public class HomeActivity extends BaseFragmentActivity implements SaleNDProductDialog.OnDialogClickListener {
    /**
     * Bottom tab strip; its item order must match the order of mFragments, because the selected
     * tab index is used directly as a list index and fragment tag.
     */
    private PageNavigationView pager_bottom_tab;
    /**
     * Page fragments in tab order. Each one is added to the fragment manager under its list index
     * as a string tag ("0", "1", ...), which is how pages are found again later.
     */
    private List<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fresco is initialized before setContentView because its drawee views in the inflated
        // layouts need the pipeline ready.
        super.onCreate(savedInstanceState);
        AppMgr.getInstance().addActivity(this);
        Fresco.initialize(this);
        setContentView(R.layout.activity_home);
        // initView runs before setListener, so the tabs and first page exist before the download
        // dialog and prompt dialogs appear.
        initView();
        setListener();
    }

    protected void initView() {
        pager_bottom_tab = (PageNavigationView) findViewById(R.id.pager_bottom_tab);
        NavigationController navigationController;
        mFragments = new ArrayList<>();
        // A sales user ("1") gets two tabs: home and personal centre. Any other user gets three,
        // with the report page in between, and so does a missing user or an empty flag.
        if (MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().getSales()) && "1".equals(MyApp.getUser_2().getSales())) {
            mFragments.add(new HomeFragment());
            mFragments.add(new MyFragment());
            navigationController = pager_bottom_tab.custom()
                    .addItem(newItem(R.drawable.icon_tab_home, R.drawable.icon_tab_home_select, "首页"))
                    .addItem(newItem(R.drawable.icon_tab_my, R.drawable.icon_tab_my_select, "个人中心"))
                    .enableAnimateLayoutChanges()
                    .build();
        } else {
            mFragments.add(new HomeFragment());
            mFragments.add(new ReportFragment());
            mFragments.add(new MyFragment());
            navigationController = pager_bottom_tab.custom()
                    .addItem(newItem(R.drawable.icon_tab_home, R.drawable.icon_tab_home_select, "首页"))
                    .addItem(newItem(R.drawable.icon_tab_report, R.drawable.icon_tab_report_select, "报表"))
                    .addItem(newItem(R.drawable.icon_tab_my, R.drawable.icon_tab_my_select, "个人中心"))
                    .enableAnimateLayoutChanges()
                    .build();
        }
        // The anonymous listener can only capture an effectively final local, so the controller is
        // copied here to re-select the old tab from inside onSelected.
        NavigationController finalNavigationController = navigationController;
        navigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // This branch needs four pages with the third one chosen. It puts the selection
                // back on the previous tab and opens the mall page instead, so no fragment is
                // shown for that index.
                if (mFragments.size() == 4 && index == 2) {//京东商城入口：保持原选中项并打开京东页面
                    finalNavigationController.setSelect(old);
                    getJDURL();
                } else {
                    commitAllowingStateLoss(index);
                }
            }

            @Override
            public void onRepeat(int index) {

            }
        });
        // Shows the home page at start; tabs select index 0 by default, so no selection event
        // would show it.
        commitAllowingStateLoss(0);
    }

    /**
     * Builds one tab item with normal and selected icons, taking its light and deep text colours
     * from resources.
     */
    private BaseTabItem newItem(int drawable, int checkedDrawable, String text) {
        NormalItemView normalItemView = new NormalItemView(this);
        normalItemView.initialize(drawable, checkedDrawable, text);
        normalItemView.setTextDefaultColor(getResources().getColor(R.color.color_tab_light));
        normalItemView.setTextCheckedColor(getResources().getColor(R.color.color_tab_deep));
        return normalItemView;
    }

    /**
     * Shows the page at index. A fragment already added under that tag is only shown again,
     * keeping its state; otherwise the list entry is added under the tag. For example, the first
     * visit to index 1 adds mFragments.get(1) with tag "1", and later visits call show on it.
     */
    private void commitAllowingStateLoss(int index) {
        // Hiding runs in its own transaction before this one, so the page shown next is the only
        // one visible.
        hideAllFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(index + "");
        if (null != fragment) {
            ft.show(fragment);
        } else {
            ft.add(R.id.frameLayout, mFragments.get(index), index + "");
        }
        // Allowing state loss lets a switch made after the activity state is saved go through
        // without an exception.
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides every fragment found under tags "0" up to size-1. Tags not yet added return null and
     * are skipped.
     */
    private void hideAllFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(i + "");

            if (null != fragment) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Starts the background download and evaluates the start-up dialogs. These dialogs can show
     * together with the download progress dialog.
     */
    protected void setListener() {
        download();
        showPkTips();
    }

    /**
     * 显示盘点提示、调查对话框，并查询问卷
     */
    private void showPkTips() {
        // Stock-check tip: shown only when the user has not done a stock check ("0") and is not a
        // sales user.
        if (MyApp.getUser_2() != null && "0".equals(MyApp.getUser_2().getHasStockCheck()) && !"1".equals(MyApp.getUser_2().getSales())) {
            new PKTipsDialog(this).show();
        }
        // Yes/no survey dialog. Its buttons call back into onDialogYesClick or onDialogNoClick
        // through this activity as listener.
        if (MyApp.getUser_2() != null && "1".equals(MyApp.getUser_2().getNeedAnswer()) && !"1".equals(MyApp.getUser_2().getSales())) {
            SaleNDProductDialog dialog = new SaleNDProductDialog(this);
            dialog.setOnDialogClickListener(this);
            dialog.show();
        }
        // Every non-sales user triggers the questionnaire query. Whether a dialog appears depends
        // on the server reply.
        if (MyApp.getUser_2() != null && !"1".equals(MyApp.getUser_2().getSales())) {
            queryQuestionnaireAction();
        }
    }

    /**
     * 同步下载数据
     */
    private void download() {
        // The progress dialog stays up until mHandler receives a message from the runnable.
        MyDialog.showProgressDialog(this, "", getString(R.string.progress_downloading));
        // The runnable gets the handler so it can report back to the thread that created the
        // handler.
        DownloadDataRunnable dataRunnable = new DownloadDataRunnable(this, mHandler, MyApp.getLoginName());
        Thread thread = new Thread(dataRunnable);
        thread.start();
    }

    /**
     * 同步下载Handler回调
     */
    private Handler mHandler = new Handler(msg -> {
        MyDialog.dismissProgressDialog();
        //提示修改初始密码
        updatePassword();
        // Returning false means the message is not marked handled, so Handler.handleMessage would
        // also run, which does nothing here.
        return false;
    });

    @Override
    public void onDialogYesClick() {
        // "1" is posted as a yes answer and "0" as a no.
        addQuestionnaireLogAction("1");
    }

    @Override
    public void onDialogNoClick() {
        addQuestionnaireLogAction("0");
    }


    /**
     * 提交调查问卷的回答
     */
    private void addQuestionnaireLogAction(String answer) {
        OkHttpUtils.post().url("https://service.example/RTCI/phone/addQuestionnaireLogAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("answer", answer)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                MyDialog.showToast(HomeActivity.this, "提交失败，请检查网络后重试");
            }

            @Override
            public void onResponse(String s) {
                BaseData baseData = new Gson().fromJson(s, BaseData.class);
                // A returnCode other than "0" is an error, and the server message is shown as a
                // toast.
                if (!"0".equals(baseData.getReturnCode())) {
                    MyDialog.showToast(HomeActivity.this, baseData.getReturnMsg());
                } else {
                    MyDialog.showToast(HomeActivity.this, "谢谢您的参与");
                    // Clearing the flag on the cached user means a later showPkTips call on that
                    // user object will not show the survey dialog again.
                    MyApp.getUser_2().setNeedAnswer("0");
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The progress dialog is closed in onAfter, whether the request succeeded or
                // failed.
                MyDialog.showProgressDialog(HomeActivity.this, "", getResources().getString(R.string.progress_request_msg));
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * 提示仍使用初始密码的用户修改密码
     */
    private void updatePassword() {
        // Only prompts when the cached user is flagged as still using the initial password.
        if (MyApp.getUser_2() != null && MyApp.getUser_2().isNeedUpdatePassword()) {
            MyDialog.showAlertDialog(this, "友情提示", "目前登录密码为系统初始密码，请尽快去修改密码", "立即修改", "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(HomeActivity.this, ChangePasswordActivity.class));
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            // The flag is cleared as soon as the dialog is shown, whichever button is pressed.
            // Later download callbacks therefore do not prompt again for the same user object.
            MyApp.getUser_2().setNeedUpdatePassword(false);
        }
    }

    /**
     * 获取未回答的问卷列表
     */
    private void queryQuestionnaireAction() {
        // Asks for unanswered questionnaires ("isAnswered" "0"), page 1 with up to two items. Only
        // the first returned item is used.
        OkHttpUtils.post().url("https://service.example/RTCI/phone/queryListQuestionnaireAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("isAnswered", "0")
                .addParams("currentPage", "1")
                .addParams("pageSize", "2")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed query is only logged, with no message for the user.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s) {
                QueryQuestionnaireData data = new Gson().fromJson(s, QueryQuestionnaireData.class);
                // The dialog needs returnCode "0", non-null returnData and at least one item. The
                // data list itself is read without a null check.
                if ("0".equals(data.getReturnCode()) && data.getReturnData() != null && data.getReturnData().getData().size() > 0) {
                    String url = data.getReturnData().getData().get(0).getUrl();
                    String qid = data.getReturnData().getData().get(0).getId();
                    String name = data.getReturnData().getData().get(0).getName();
                    // Forceis "1" gives a dialog with only the fill-in button. Any other value
                    // also gives a cancel button.
                    if ("1".equals(data.getReturnData().getData().get(0).getForceis())) {
                        MyDialog.showAlertDialog(HomeActivity.this, name, "尊敬的客户，为了提供更好的服务，我们需要您的帮助！请点击此通知填写重要问卷，谢谢您的配合！", "前往填写", (dialog, which) -> {
                            dialog.dismiss();
                            // The questionnaire URL and id are passed as the "url" and "qid"
                            // extras to the web view screen.
                            startActivity(new Intent(HomeActivity.this, WJWebviewActivity.class).putExtra("url", url).putExtra("qid", qid));
                        });
                    } else {
                        MyDialog.showAlertDialog(HomeActivity.this, name, "尊敬的客户，为了提供更好的服务，我们需要您的帮助！请点击此通知填写重要问卷，谢谢您的配合！", "前往填写", "取消",
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    startActivity(new Intent(HomeActivity.this, WJWebviewActivity.class).putExtra("url", url).putExtra("qid", qid));
                                }, (dialog, which) -> dialog.cancel());
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    /**
     * 获取京东商城自动登录地址并打开
     */
    private void getJDURL() {
        // Requests a mall auto-login URL with the stored credentials; no device id is sent here.
        OkHttpUtils.post().url("https://service.example/RTCI/api/jdmall/autoLoginUrl")
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = JSONHelper.getJSONObject(s);
                String code = JSONHelper.getString(jsonObject, "code");
                String message = JSONHelper.getString(jsonObject, "message");
                // Code "200" means success, and "data" holds the URL for the mall web view. Any
                // other code shows the reply's "message" as a toast.
                if ("200".equals(code)) {
                    String url = JSONHelper.getString(jsonObject, "data");
                    startActivity(new Intent(HomeActivity.this, JDWebviewActivity.class).putExtra("url", url));
                } else {
                    MyDialog.showToast(HomeActivity.this, message);
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Closed in onAfter, so the progress dialog is dismissed on both success and
                // failure.
                MyDialog.showProgressDialog(HomeActivity.this, "", "正在获取数据...");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }
}
