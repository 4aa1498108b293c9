/*
 * Tests the screens reached from the login screen: registration with its two agreement texts, the
 * static text screens, and the version check on start. Registration is driven by filling five
 * fields, ticking or opening the agreement texts, submitting, and accepting the data-handling
 * consent alert. The result is then checked in StubServer's users table and by logging in again.
 * The update tests change the store's app version row before a login screen is built, so the check
 * made on start sees it.
 */
package com.fenridex.retailer.view.activity;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static com.fenridex.retailer.AppTestSupport.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * From the login screen: registration with its agreement texts, the static texts, the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserActivityTest {

    private static RegisterUserActivity register() {
        // Launches the login screen and follows its register link, so each test starts from a new
        // registration form.
        LoginActivity login = AppTestSupport.launch();
        login.findViewById(R.id.tvRegister).performClick();
        return open(next(login));
    }

    /**
     * Only the mobile varies between calls. The other four fields get the same valid values each
     * time.
     */
    private static void fill(RegisterUserActivity register, String mobile) {
        ((EditText) register.findViewById(R.id.etUnitName)).setText("Sample Mini Mart");
        ((EditText) register.findViewById(R.id.etRealName)).setText("Zhao Lei");
        ((EditText) register.findViewById(R.id.etPhoneNum)).setText(mobile);
        ((EditText) register.findViewById(R.id.etAddress)).setText("示例省 示例市 北区 8 Test Lane");
        ((EditText) register.findViewById(R.id.etSetpassword)).setText("Mart#2026");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void agreeToDataHandling() {
        // After submit, the latest alert is the data-handling consent, and its OK sends the form.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void registrationSendsTheFormAndTheNewUserMustAgreeToPrivacy() {
        RegisterUserActivity register = register();
        fill(register, "13500000055");
        // Opening each agreement text ticks its box, as the asserts show. In the next test the
        // boxes start unticked.
        register.findViewById(R.id.tvProtocl).performClick();
        assertEquals(ServiceProtoclActivity.class.getName(), next(register).getComponent().getClassName());
        register.findViewById(R.id.tvDataHandler).performClick();
        assertEquals(DataHandlerActivity.class.getName(), next(register).getComponent().getClassName());
        assertTrue(((CheckBox) register.findViewById(R.id.cbProtocl)).isChecked());
        assertTrue(((CheckBox) register.findViewById(R.id.chkDataHandler)).isChecked());

        register.findViewById(R.id.btnSubmit).performClick();
        agreeToDataHandling();
        assertTrue(await(() -> "注册成功，请使用手机号登录".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(register.isFinishing());

        Map<String, Object> user = serverUser("13500000055");
        // The address field's first three space-separated words become the user's area.
        assertEquals("3", user.get("userType"));
        assertEquals("Sample Mini Mart", user.get("organName"));
        assertEquals("示例省 示例市 北区", user.get("userArea"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.typeLogin(login, "13500000055", "Mart#2026");
        // The new user's first login goes to PrivacyNewActivity, to accept privacy first.
        assertEquals(PrivacyNewActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void registrationRulesAndATakenMobile() {
        RegisterUserActivity register = register();
        // A 10-digit mobile is refused before any box is checked.
        fill(register, "1350000005");
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // 13800000001 belongs to a user already in the store.
        fill(register, "13800000001");
        ((CheckBox) register.findViewById(R.id.cbProtocl)).setChecked(true);
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请阅读并勾选个人数据处理同意书", ShadowToast.getTextOfLatestToast());

        ((CheckBox) register.findViewById(R.id.chkDataHandler)).setChecked(true);
        register.findViewById(R.id.btnSubmit).performClick();
        agreeToDataHandling();
        // The server's refusal keeps the form open, and the users table still holds its 2 rows.
        assertTrue(await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(register.isFinishing());
        assertEquals(2, StubServer.store().table("users").size());
    }

    @Test
    public void staticTextsShowTheirContent() {
        AppTestSupport.launch();
        ServiceProtoclActivity protocl = open(new Intent(RuntimeEnvironment.getApplication(), ServiceProtoclActivity.class));
        assertTrue(await(() -> text(protocl, R.id.tvServiceProtocl).startsWith("零售商服务协议")));
        // Opening the service agreement stores the isFirstLogin key with its own name as the
        // value.
        assertEquals("isFirstLogin", MyApp.shared.getValueByKey("isFirstLogin"));

        PrivacyActivity privacy = open(new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class));
        assertTrue(await(() -> text(privacy, R.id.tvServiceProtocl).startsWith("隐私保护声明")));
        assertEquals("隐私保护声明", text(privacy, R.id.tvApplyTitle));

        DataHandlerActivity data = open(new Intent(RuntimeEnvironment.getApplication(), DataHandlerActivity.class));
        assertTrue(text(data, R.id.tvServiceProtocl).startsWith("为向您提供本系统的服务"));

        SystemDesActivity des = open(new Intent(RuntimeEnvironment.getApplication(), SystemDesActivity.class));
        assertTrue(text(des, R.id.tvAppName).startsWith("零售商"));
        // The about screen shows the app version 1.0, which is lower than the 1.1 offered in the
        // next test.
        assertEquals("1.0", text(des, R.id.tvVersion));

        VersionDeclarationActivity version = open(new Intent(RuntimeEnvironment.getApplication(), VersionDeclarationActivity.class));
        assertTrue(text(version, R.id.tvTextVersion).startsWith("出版和编辑"));
    }

    @Test
    public void startOffersANewerVersionAndInstallsIt() throws Exception {
        // Mounted external storage is needed for the download to be written to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestSupport.deviceStorage();
        StubServer.start();
        // The server is started and reset before the store is edited, so the edits are not wiped
        // before the login screen's start check.
        StubServer.reset();
        Map<String, Object> latest = StubServer.store().find("appVersions", "appName", "RTCISCP");
        latest.put("version", "1.1");
        latest.put("note", "修复已知问题");
        latest.put("package", "RTCISCP stand-in package 1.1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 1.1：修复已知问题", shadowOf(offer).getMessage().toString());
        // Accepting the offer downloads the package to external storage and starts an install view
        // intent for the APK type.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = next(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "com.fenridex.retailer/RTCISCP.apk");
        // The file holds exactly the package text set in the store above.
        assertEquals("RTCISCP stand-in package 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void startStaysQuietOnTheNewestVersion() {
        LoginActivity login = AppTestSupport.launch();
        // After the start check settles with the store's version unchanged, neither an alert nor
        // another activity appears.
        AppTestSupport.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
