package com.fenridex.retailer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenridex.retailer.view.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the app the way a user does: the server stand-in with fresh seed data, the launcher, a
 * login, the screens it opens.
 */
public class AppTestSupport {

    public static LoginActivity launch() {
        StubServer.start();
        StubServer.reset();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Puts the device's storage in one folder for the whole run, with the public folders (DCIM)
     * inside it as on a device: the app's file provider keeps the storage root it first sees.
     */
    public static void deviceStorage() {
        Path storage = Paths.get("target", "device-storage").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    /**
     * The seed user's row in the server's store, to change before logging in.
     */
    public static Map<String, Object> serverUser(String name) {
        return StubServer.store().find("users", "loginname", name);
    }

    public static void typeLogin(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on other threads).
     */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Lets pending replies arrive for about a second.
     */
    public static void settle() {
        int[] rounds = {0};
        await(() -> ++rounds[0] > 25);
    }

    /**
     * The intent of the next screen the activity starts.
     */
    public static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the screen an intent names, as the system would, and lets its first replies arrive.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs in from the launcher and returns the intent of the screen it opens.
     */
    public static Intent login(String name, String password) {
        LoginActivity login = launch();
        typeLogin(login, name, password);
        return next(login);
    }

    /**
     * The first view under root that shows the text.
     */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps the list row (a RecyclerView or ListView child) that holds the view.
     */
    public static void clickRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof RecyclerView) && !(row.getParent() instanceof AbsListView))
            row = (View) row.getParent();
        if (row.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            row.performClick();
        }
    }
}
