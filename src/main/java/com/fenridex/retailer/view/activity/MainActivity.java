/*
 * Hosts the main screen as a sliding-menu activity. At creation it places the left menu fragment
 * and the home fragment into their containers, and clicks from either fragment open the drawer or
 * launch other screens. Creation also starts a background data download under a progress dialog.
 * The download runnable reports back through mHandler, which closes the dialog and only then may
 * prompt for a password change. Startup dialogs for stock checking and a yes/no questionnaire are
 * shown from user flags, and the questionnaire answer is posted to the server, which clears the
 * flag on success.
 */
package com.fenridex.retailer.view.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gyf.barlibrary.ImmersionBar;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.PKTipsDialog;
import com.fenridex.retailer.suppport.dialog.SaleNDProductDialog;
import com.fenridex.retailer.suppport.runnable.DownloadDataRunnable;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.more.MessageCenterActivity;
import com.fenridex.retailer.view.activity.more.PersonalCenterActivity;
import com.fenridex.retailer.view.activity.privacy.ChangePasswordActivity;
import com.fenridex.retailer.view.fragment.HomeFragment2;
import com.fenridex.retailer.view.fragment.LeftMenuFragment;
import com.lorritra.library.application.AppMgr;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.view.slidingmenu.SlidingMenu;
import com.lorritra.library.view.slidingmenu.app.SlidingFragmentActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class MainActivity extends SlidingFragmentActivity implements LeftMenuFragment.SLMenuListOnItemClickListener, HomeFragment2.OnMenuClickListenter, SaleNDProductDialog.OnDialogClickListener {

	private SlidingMenu mSlidingMenu;

	/**
	 * Runs on the main thread when the download runnable posts a message, and ignores the
	 * message's content. It dismisses the progress dialog opened in download() before checking the
	 * password prompt, so that prompt never sits under the progress dialog.
	 */
	private Handler mHandler = new Handler((msg) -> {
		MyDialog.dismissProgressDialog();
		updatePassword();
		return false;
	});

	/**
	 * Prompts only when a user is loaded and flagged as still using the initial password; the
	 * confirm button opens ChangePasswordActivity and the other button just cancels.
	 */
	private void updatePassword() {
		if (MyApp.getUser_2() != null && MyApp.getUser_2().isNeedUpdatePassword()) {
			MyDialog.showAlertDialog(this
					, "友情提示"
					, "目前登录密码为系统初始密码，请尽快去修改密码"
					, "立即修改"
					, "取消"
					, (DialogInterface.OnClickListener) (dialog, which) -> {
						dialog.dismiss();
						startActivity(new Intent(MainActivity.this,ChangePasswordActivity.class));
					}
					, (DialogInterface.OnClickListener) (dialog, which) -> dialog.cancel()
			);
			// The flag is cleared as soon as the dialog is shown, whichever button is later
			// pressed, so the prompt appears at most once for this user object.
			MyApp.getUser_2().setNeedUpdatePassword(false);
		}
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppMgr.getInstance().addActivity(this);
		ImmersionBar.with(this)
				.statusBarColor(R.color.c_white)
				.statusBarDarkFont(true)
				.init();

		super.onCreate(savedInstanceState);
		// Fresco is initialized before setContentView so any Fresco image views in the inflated
		// layouts find it ready.
		Fresco.initialize(this);
		setContentView(R.layout.activity_main);
		// The behind view supplies the left_menu container that the transaction below fills.
		setBehindContentView(R.layout.fragment_left);

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(0);
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.padding_1);
		mSlidingMenu.setBehindOffsetRes(R.dimen.width_50);
		// The menu takes three fifths of the screen width; on a 1080 px wide screen that is 1080 *
		// 3 / 5 = 648 px. The multiply happens first, so integer division truncates only once.
		mSlidingMenu.setBehindWidth(CommonHelper.getScreenWidth(this) * 3 / 5);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(2);

		// Both fragments go into one transaction, so the menu and the home content are committed
		// together.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.left_menu, new LeftMenuFragment());
		transaction.replace(R.id.content, new HomeFragment2());
		transaction.commit();

		// The download runs on its own thread while the tips dialogs open right away, so those
		// dialogs can appear before the download finishes.
		download();
		showPkTips();
	}

	private void showPkTips() {

		// Each check needs a loaded user, and both dialogs can open together when stock check is
		// "0" and needAnswer is "1".
		if (MyApp.getUser_2() != null && "0".equals(MyApp.getUser_2().getHasStockCheck())) {

			PKTipsDialog dialog = new PKTipsDialog(this);
			dialog.show();
		}
		if (MyApp.getUser_2() != null && "1".equals(MyApp.getUser_2().getNeedAnswer())) {

			SaleNDProductDialog dialog = new SaleNDProductDialog(this);
			// This activity receives the yes/no answer and forwards it to
			// addQuestionnaireLogAction.
			dialog.setOnDialogClickListener(this);
			dialog.show();
		}

	}

	protected void setListener() {
	}

	@Override
	public void showLeftMenu() {
		// Both showLeftMenu and back call toggle, so each call closes the menu if it is open and
		// opens it if it is closed.
		toggle();
	}

	@Override
	public void selectItem(int position, String selectItem) {
		// The position selects the screen: 0 is personal center, 1 is password change, 2 is
		// privacy with isAgree "0", and 3 is the message center with title and type extras. 4 is
		// the service agreement, and any other position does nothing.
		switch (position) {
			case 0:
				Intent intent0 = new Intent(MainActivity.this, PersonalCenterActivity.class);
				startActivity(intent0);
				break;
			case 1:
				Intent i = new Intent(MainActivity.this, ChangePasswordActivity.class);
				startActivity(i);
				break;
			case 2:
				Bundle bundle = new Bundle();
				bundle.putString("isAgree", "0");
				Intent intent2 = new Intent(MainActivity.this, PrivacyNewActivity.class).putExtras(bundle);
				startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(this, MessageCenterActivity.class);
				intent3.putExtra("PARAM_TITLE", "公告");
				intent3.putExtra("PARAM_TYPE", "5");
				startActivity(intent3);
				break;
			case 4:
				Intent intent4 = new Intent(MainActivity.this, ServiceProtoclActivity.class);
				startActivity(intent4);
				break;
			default:
				break;
		}

	}

	@Override
	public void back() {
		toggle();
	}

	private void download() {
		// The dialog stays up until mHandler receives the runnable's message.
		MyDialog.showProgressDialog(this, "", getString(R.string.progress_downloading));
		DownloadDataRunnable run = new DownloadDataRunnable(this, mHandler, MyApp.getLoginName());
		new Thread(run).start();
	}

	@Override
	protected boolean onKeyUp_Back() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The status-bar helper is released before the base class tears the activity down.
		ImmersionBar.with(this).destroy();
		super.onDestroy();
	}

	@Override
	public void onDialogYesClick() {
		// Yes is sent as "1" and no as "0".
		addQuestionnaireLogAction("1");
	}

	@Override
	public void onDialogNoClick() {
		addQuestionnaireLogAction("0");
	}

	/**
	 * Posts the answer together with the device IMEI and the stored login name and password.
	 * onBefore and onAfter wrap the request in a progress dialog.
	 */
	private void addQuestionnaireLogAction(String answer) {
		OkHttpUtils.post()
				.url("https://api.example/RTCI/phone/addQuestionnaireLogAction.do")
				.addParams("IMEI_number", MyApp.getIMEI())
				.addParams("Password", MyApp.getSharedPassword())
				.addParams("Username", MyApp.getLoginName())
				.addParams("answer", answer)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// A network failure is logged and reported to the user, and the flag stays
						// set.
						e.printStackTrace();
						MyDialog.showToast(MainActivity.this, "提交失败，请检查网络后重试");
					}

					@Override
					public void onResponse(String response) {
						BaseData returnData;
						try {
							// A body that Gson cannot parse becomes null, and a null result
							// returns without any toast.
							returnData = new Gson().fromJson(response, BaseData.class);
						} catch (JsonParseException e) {
							returnData = null;
						}
						if (returnData == null) {
							return;
						}
						// A return code of "0" is success. Success shows the thanks toast and sets
						// needAnswer to "0", so showPkTips will not offer the questionnaire again;
						// any other code shows the server's message.
						if (!"0".equals(returnData.getReturnCode())) {
							MyDialog.showToast(MainActivity.this, returnData.getReturnMsg());
						} else {
							MyDialog.showToast(MainActivity.this, "谢谢您的参与");
							MyApp.getUser_2().setNeedAnswer("0");
						}
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						MyDialog.showProgressDialog(MainActivity.this, "", getResources().getString(R.string.progress_request_msg));
					}

					@Override
					public void onAfter() {
						super.onAfter();
						MyDialog.dismissProgressDialog();
					}
				});
	}
}
