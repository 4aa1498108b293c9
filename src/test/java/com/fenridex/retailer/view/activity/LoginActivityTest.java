/*
 * Drives the login screen under Robolectric through the shared test helpers, checking both what
 * the screen shows and what the login leaves behind. A good login must open the home screen and
 * fill the app's user, saved credentials, request parameters and the static user type, deduct type
 * and rebate policy values. A wrong password must keep the screen with a toast, an empty name must
 * be refused before any dialog or new screen appears, and a checked remember box must prefill both
 * fields on the next launch.
 */
package com.fenridex.retailer.view.activity;

import static com.fenridex.retailer.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.entity.User;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void goodLoginStoresTheUserAndOpensHome() throws Exception {
        // The helper returns the intent started by a completed login, so its component tells which
        // screen comes next.
        Intent next = AppTestSupport.login("retailer01", "Retail#2026");

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        User user = MyApp.getUser_2();
        assertEquals("retailer01", user.getLoginName());
        assertEquals("O100", user.getOrganId());
        assertEquals("0", user.getSales());
        assertEquals("retailer01", MyApp.getSharedUserName());
        assertEquals("Retail#2026", MyApp.getSharedPassword());
        assertEquals("retailer01", MyApp.getUserParams().get("Username"));
        assertEquals("2", LoginActivity.mUserType);
        // Both static fields hold JSON array text; the stub account has two of each, and the
        // rebate tests rely on two policies giving two amount rows.
        assertEquals(2, new JSONArray(LoginActivity.deductTypes).length());
        assertEquals(2, new JSONArray(LoginActivity.rebatePolicies).length());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        LoginActivity login = AppTestSupport.launch();
        AppTestSupport.typeLogin(login, "retailer01", "wrong");

        // The refusal arrives asynchronously, so the toast is polled with await rather than read
        // once.
        assertTrue(await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyNameShowsTheHintAndSendsNothing() {
        LoginActivity login = AppTestSupport.launch();
        AppTestSupport.typeLogin(login, "", "Retail#2026");

        // No await here: the empty name is refused at once, with no dialog shown and no screen
        // started.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedUserIsFilledInAtTheNextStart() {
        LoginActivity login = AppTestSupport.launch();
        ((CheckBox) login.findViewById(R.id.cbRemember)).setChecked(true);
        AppTestSupport.typeLogin(login, "retailer01", "Retail#2026");
        // Waits until the next screen is started, meaning the login finished, before a second
        // launch reads what was remembered.
        assertTrue(await(() -> shadowOf(login).getNextStartedActivity() != null));

        // A fresh launch must restore both fields from the remembered login.
        LoginActivity again = AppTestSupport.launch();
        assertEquals("retailer01", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("Retail#2026", ((EditText) again.findViewById(R.id.etPassword)).getText().toString());
    }
}
