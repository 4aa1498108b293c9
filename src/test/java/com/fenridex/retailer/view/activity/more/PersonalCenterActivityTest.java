/*
 * Walks retailer01's account screens with Robolectric against the stub server: the privacy
 * agreement at login, the personal centre on the legacy home, the head image, and password and
 * mobile changes. The helpers chain: privacy() clears the server user's agreement flag and logs
 * in, agree() ticks both boxes and confirms into MainActivity, and personalCentre() opens the side
 * menu and its centre row. Each test checks the screen and the server's user record, and the
 * failure tests also check that the record kept its old value.
 */
package com.fenridex.retailer.view.activity.more;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static com.fenridex.retailer.AppTestSupport.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.HomeActivity;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.fenridex.retailer.view.activity.MainActivity;
import com.fenridex.retailer.view.activity.PrivacyNewActivity;
import com.fenridex.retailer.view.activity.privacy.ChangePasswordActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The account screens from a login: the privacy statement in agree mode, the legacy home's
 * personal centre, head image, password and mobile changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PersonalCenterActivityTest {

    /** Logs in as a user who has not agreed to the privacy statement yet. */
    private static PrivacyNewActivity privacy(String name, String password) {
        LoginActivity login = AppTestSupport.launch();
        // The flag is cleared before the login is typed, so the login sees the user as not yet
        // agreed and routes to the privacy screen.
        serverUser(name).put("privacyAgreed", "0");
        AppTestSupport.typeLogin(login, name, password);
        return open(next(login));
    }

    private static MainActivity agree(PrivacyNewActivity privacy) {
        ((CheckBox) privacy.findViewById(R.id.cb_agree)).setChecked(true);
        ((CheckBox) privacy.findViewById(R.id.cb_agree_info)).setChecked(true);
        // Confirms only after both boxes are ticked; with either box clear the click just raises a
        // toast.
        privacy.findViewById(R.id.privacyAgreeNewBtnID).performClick();
        return open(next(privacy));
    }

    /** Agrees at login, then opens the legacy home's side-menu row 0. */
    private static PersonalCenterActivity personalCentre() {
        MainActivity main = agree(privacy("retailer01", "Retail#2026"));
        main.findViewById(R.id.iv_menu).performClick();
        // The row appears only once the menu has filled, so the wait comes before the click.
        assertTrue(await(() -> findText(main, "个人中心") != null));
        clickRow(findText(main, "个人中心"));
        return open(next(main));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Read through await, unlike the direct reads used for local checks, for toasts that follow a
     * server reply.
     */
    private static boolean toast(String text) {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginAsksForThePrivacyAgreementOnceThenOpensTheLegacyHome() {
        PrivacyNewActivity privacy = privacy("retailer01", "Retail#2026");
        // The privacy screen is opened in agree mode, with its top bar hidden.
        assertEquals("1", privacy.getIntent().getStringExtra("isAgree"));
        assertEquals(android.view.View.GONE, privacy.findViewById(R.id.rlTop).getVisibility());

        MainActivity main = agree(privacy);
        assertNotNull(main);
        // Agreeing is saved on the server as 1.
        assertEquals("1", serverUser("retailer01").get("privacyAgreed"));

        // the next login goes straight home
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.typeLogin(login, "retailer01", "Retail#2026");
        // With the flag now set, the next login goes to HomeActivity instead of the privacy
        // screen.
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void personalCentreShowsTheUserAndPointsAndLogsOut() {
        PersonalCenterActivity centre = personalCentre();
        assertEquals("retailer01", text(centre, R.id.tvUserID));
        assertEquals("13800000001", text(centre, R.id.tvPhoneNum));
        assertEquals("示例省 示例市 东区", text(centre, R.id.tv_region));
        // total = usable 1280 + unusable 220
        assertTrue(await(() -> "1500".equals(text(centre, R.id.tv_integral_current))));
        // This field shows the usable 1280 from the total above.
        assertEquals("1280", text(centre, R.id.tv_integral_overdue));

        centre.findViewById(R.id.btnQuit).performClick();
        assertEquals(LoginActivity.class.getName(), next(centre).getComponent().getClassName());
        // Logging out both starts the login screen and finishes the centre.
        assertTrue(centre.isFinishing());
    }

    @Test
    public void headImageIsUploadedAndKeptForTheUser() throws Exception {
        PersonalCenterActivity centre = personalCentre();
        centre.findViewById(R.id.ivPic).performClick();
        Intent pick = next(centre);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A three-byte file in app storage is returned as the picked image.
        File picked = new File(centre.getFilesDir(), "me.png");
        Files.write(picked.toPath(), new byte[]{7, 8, 9});
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(toast("头像修改成功"));

        String url = serverUser("retailer01").get("imgurl").toString();
        String kept = MyApp.getUser_2().getHeadPath();
        // The kept path is head/ under the files dir plus the last segment of the server's image
        // URL, so a URL ending /a.png gives files/head/a.png; a length of 3 shows the picked bytes
        // were kept.
        assertEquals(new File(centre.getFilesDir(), "head/" + url.substring(url.lastIndexOf('/') + 1)).getPath(), kept);
        assertEquals(3, new File(kept).length());
    }

    @Test
    public void passwordChangeNeedsTheNewPasswordAtTheNextLogin() {
        PersonalCenterActivity centre = personalCentre();
        centre.findViewById(R.id.rl5).performClick();
        ChangePasswordActivity change = open(next(centre));
        type(change, R.id.etOldPassword, "Retail#2026");
        type(change, R.id.etPassword, "Shop2027x");
        type(change, R.id.etConfirmPassword, "Shop2027x");
        change.findViewById(R.id.btnConfirm).performClick();

        assertEquals(LoginActivity.class.getName(), next(change).getComponent().getClassName());
        // After the change the stored password is cleared and the login screen is started.
        assertEquals("", MyApp.getSharedPassword());
        assertEquals("Shop2027x", serverUser("retailer01").get("password"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The old password is refused and the new one goes straight to HomeActivity.
        AppTestSupport.typeLogin(login, "retailer01", "Retail#2026");
        assertTrue(toast("用户名或密码错误"));
        AppTestSupport.typeLogin(login, "retailer01", "Shop2027x");
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void passwordRulesAndAWrongOldPasswordChangeNothing() {
        PersonalCenterActivity centre = personalCentre();
        centre.findViewById(R.id.rl5).performClick();
        ChangePasswordActivity change = open(next(centre));
        type(change, R.id.etOldPassword, "Retail#2026");
        type(change, R.id.etPassword, "abcdefgh");
        change.findViewById(R.id.btnConfirm).performClick();
        // A password of lowercase letters only fails the rule shown in the alert.
        assertEquals("密码大写英文字母，小写英文字母，数字和特殊字符，4种类型中至少包含3种",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(change, R.id.etPassword, "Shop2027x");
        type(change, R.id.etConfirmPassword, "Shop2027y");
        change.findViewById(R.id.btnConfirm).performClick();
        // Mismatched new and confirm fields are refused with a toast.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // The other fields now pass, so only the wrong old password is left to fail, on the server
        // side.
        type(change, R.id.etOldPassword, "Wrong#2026");
        type(change, R.id.etConfirmPassword, "Shop2027x");
        change.findViewById(R.id.btnConfirm).performClick();
        assertTrue(toast("用户名或密码错误"));
        assertNull(shadowOf(change).getNextStartedActivity());
        // No screen started and the server still holds the old password.
        assertEquals("Retail#2026", serverUser("retailer01").get("password"));
    }

    @Test
    public void mobileChangeUsesTheCodeSentToTheNewNumber() {
        PersonalCenterActivity centre = personalCentre();
        centre.findViewById(R.id.rl2).performClick();
        ChangePhoneActivity change = open(next(centre));
        type(change, R.id.etOldPhone, "13800000001");
        type(change, R.id.etNewPhone, "13600000066");
        change.findViewById(R.id.btnGet).performClick();
        // The toast masks the new number, keeping the first three and last four digits:
        // 13600000066 shows as 136****0066.
        assertTrue(toast("验证码已发送至136****0066"));
        // The send button stays disabled after the code is sent.
        assertTrue(!change.findViewById(R.id.btnGet).isEnabled());

        // the SMS: the code the server issued for the new number
        Map<String, Object> sms = StubServer.store().find("identifyCodes", "mobile", "13600000066");
        // The code is read from the store's identifyCodes row for the new number.
        type(change, R.id.etVerificationCode, sms.get("code").toString());
        change.findViewById(R.id.btnConfirm).performClick();
        assertTrue(toast("手机号修改成功"));
        assertTrue(change.isFinishing());
        assertEquals("13600000066", serverUser("retailer01").get("mobile"));
        // Both the server record and the in-app user now hold the new number.
        assertEquals("13600000066", MyApp.getUser_2().getMobile());
    }

    @Test
    public void mobileRulesAndAWrongCodeChangeNothing() {
        PersonalCenterActivity centre = personalCentre();
        centre.findViewById(R.id.rl2).performClick();
        ChangePhoneActivity change = open(next(centre));
        type(change, R.id.etOldPhone, "13800000002");
        type(change, R.id.etNewPhone, "13600000066");
        change.findViewById(R.id.btnConfirm).performClick();
        // An old number that is not the user's is refused first.
        assertEquals("原手机号不正确", ShadowToast.getTextOfLatestToast());

        type(change, R.id.etOldPhone, "13800000001");
        // Ten digits fail the new-number check.
        type(change, R.id.etNewPhone, "1360000006");
        change.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(change, R.id.etNewPhone, "13600000066");
        type(change, R.id.etVerificationCode, "000000");
        change.findViewById(R.id.btnConfirm).performClick();
        // A code the server did not issue is refused and the mobile stays unchanged.
        assertTrue(toast("验证码错误"));
        assertEquals("13800000001", serverUser("retailer01").get("mobile"));
    }

    @Test
    public void privacyAgreementNeedsBothBoxes() {
        PrivacyNewActivity privacy = privacy("retailer01", "Retail#2026");
        privacy.findViewById(R.id.privacyAgreeNewBtnID).performClick();
        assertEquals("请阅读并同意该隐私声明", ShadowToast.getTextOfLatestToast());
        ((CheckBox) privacy.findViewById(R.id.cb_agree)).setChecked(true);
        privacy.findViewById(R.id.privacyAgreeNewBtnID).performClick();
        // The second box has its own toast, and the server flag stays 0.
        assertEquals("请同意基于隐私声明收集敏感个人信息（收货地址）", ShadowToast.getTextOfLatestToast());
        assertEquals("0", serverUser("retailer01").get("privacyAgreed"));
    }
}
