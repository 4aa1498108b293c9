// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary; not served by any registry), written from the app's calls.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Status bar settings for one activity: colour, dark (light-bar) font and fitsSystemWindows on
 * the content view's first child. init() applies them; the view parts wait until the content
 * view is set when init() runs before setContentView.
 */
public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int statusBarColorRes;
    private boolean colorSet;
    private boolean darkFont;
    private boolean darkFontSet;
    private boolean fits;
    private boolean fitsSet;
    private Runnable pending;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    public ImmersionBar statusBarColor(int statusBarColorRes) {
        this.statusBarColorRes = statusBarColorRes;
        colorSet = true;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        darkFontSet = true;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fits = fits;
        fitsSet = true;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        if (window == null) return;
        if (colorSet) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(statusBarColorRes, activity.getTheme()));
        }
        cancelPending();
        if (!applyViews(window)) {
            pending = new Runnable() {
                @Override
                public void run() {
                    pending = null;
                    Window w = activity.getWindow();
                    if (w != null) applyViews(w);
                }
            };
            handler.post(pending);
        }
    }

    /** Applies the decor-view settings; false when the content view is not there yet. */
    private boolean applyViews(Window window) {
        View decor = window.peekDecorView();
        ViewGroup content = decor == null ? null : (ViewGroup) decor.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) return false;
        if (darkFontSet) {
            int flags = decor.getSystemUiVisibility();
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
        if (fitsSet) {
            View child = content.getChildAt(0);
            child.setFitsSystemWindows(fits);
            child.requestApplyInsets();
        }
        return true;
    }

    private void cancelPending() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void destroy() {
        cancelPending();
        BARS.remove(activity);
    }
}
