/*
 * Gives the app's plain screens a shared base. onCreate runs super.onCreate and then
 * iDataUIFit.iDataUIFitAction on the activity. A subclass then calls setLayout, which sets the
 * content view before calling its initView and setListener, so lookups in initView find the
 * inflated layout. The static setHeader fills a header under any root view and is also used by
 * BaseFragmentActivity; the instance overload passes the window's decor view. The rest are thin
 * helpers: typed findViewById wrappers, activity launchers with an optional Bundle, session
 * getters that read MyApp, keyboard hiding and character-class checks on text, while onClick is
 * left to each concrete screen.
 */
package com.fenridex.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenridex.retailer.suppport.common.iDataUIFit;

/**
 * Base of the app's screens: setLayout sets the content and calls initView and setListener; the
 * header (layout_header) holds the back button, the title and the right action tvCustom.
 */
public abstract class AppBaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the activity is already created when iDataUIFitAction
        // receives it; a subclass that overrides onCreate must call super to keep this step.
        iDataUIFit.iDataUIFitAction(this);
    }

    /**
     * Called by setLayout right after setContentView, so findViewById lookups here see the new
     * layout.
     */
    protected abstract void initView();

    /**
     * Called by setLayout after initView, so listeners can be attached to views that initView has
     * already looked up.
     */
    protected abstract void setListener();

    protected void setLayout(int layoutRes) {
        // Order matters: before setContentView there is no layout, so the lookups in initView
        // would return null.
        setContentView(layoutRes);
        initView();
        setListener();
    }

    /**
     * Searches the whole window through the decor view, so the screen's layout must include the
     * header views with their ids.
     */
    protected void setHeader(String title, boolean leftVisible, int leftTextRes, int leftIconRes, boolean rightVisible,
                             int rightTextRes, int rightIconRes, View.OnClickListener rightListener) {
        setHeader(this, getWindow().getDecorView(), title, leftVisible, leftTextRes, leftIconRes, rightVisible,
                rightTextRes, rightIconRes, rightListener);
    }

    /**
     * Fills the header found under root; the back button finishes the activity.
     */
    public static void setHeader(final Activity activity, View root, String title, boolean leftVisible, int leftTextRes,
                                 int leftIconRes, boolean rightVisible, int rightTextRes, int rightIconRes,
                                 View.OnClickListener rightListener) {
        // All three views must exist under root; a missing id gives null and the setText calls
        // below throw NullPointerException.
        TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        TextView tvBack = (TextView) root.findViewById(R.id.tvBack);
        TextView tvCustom = (TextView) root.findViewById(R.id.tvCustom);
        tvTitle.setText(title);
        tvBack.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
        // A resource id of 0 means no text; getString(0) would throw Resources.NotFoundException,
        // so 0 is mapped to an empty string.
        tvBack.setText(leftTextRes == 0 ? "" : activity.getString(leftTextRes));
        // An icon id of 0 leaves no left drawable, since setCompoundDrawablesWithIntrinsicBounds
        // treats 0 as none.
        tvBack.setCompoundDrawablesWithIntrinsicBounds(leftIconRes, 0, 0, 0);
        // The back button finishes the activity passed in and replaces any earlier listener on
        // tvBack.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // The right action shows when it is asked for or when it has text or an icon; e.g.
        // rightVisible false with rightIconRes set still shows it.
        boolean showRight = rightVisible || rightTextRes != 0 || rightIconRes != 0;
        tvCustom.setVisibility(showRight ? View.VISIBLE : View.GONE);
        tvCustom.setText(rightTextRes == 0 ? "" : activity.getString(rightTextRes));
        tvCustom.setCompoundDrawablesWithIntrinsicBounds(rightIconRes, 0, 0, 0);
        // A null rightListener removes any earlier click handler from tvCustom.
        tvCustom.setOnClickListener(rightListener);
    }

    protected String getStringById(int resId) {
        return getResources().getString(resId);
    }

    protected int getColorById(int resId) {
        // Returns the packed ARGB colour value, not the resource id.
        return getResources().getColor(resId);
    }

    /**
     * Each xxxInit helper only casts findViewById's result: a view of another type throws
     * ClassCastException, and an absent id returns null.
     */
    protected TextView textViewInit(int id) {
        return (TextView) findViewById(id);
    }

    protected EditText editTextInit(int id) {
        return (EditText) findViewById(id);
    }

    protected Button buttonInit(int id) {
        return (Button) findViewById(id);
    }

    protected ListView listViewInit(int id) {
        return (ListView) findViewById(id);
    }

    protected FrameLayout frameLayoutInit(int id) {
        return (FrameLayout) findViewById(id);
    }

    protected RelativeLayout relativeLayoutInit(int id) {
        return (RelativeLayout) findViewById(id);
    }

    protected ExpandableListView expandableListViewInit(int id) {
        return (ExpandableListView) findViewById(id);
    }

    protected CheckBox checkBoxInit(int id) {
        return (CheckBox) findViewById(id);
    }

    protected ImageView imageViewInit(int id) {
        return (ImageView) findViewById(id);
    }

    protected LinearLayout linearLayoutInit(int id) {
        return (LinearLayout) findViewById(id);
    }

    protected ScrollView scrollViewInit(int id) {
        return (ScrollView) findViewById(id);
    }

    protected GridView gridViewInit(int id) {
        return (GridView) findViewById(id);
    }

    protected AutoCompleteTextView autoCompleteTextViewInit(int id) {
        return (AutoCompleteTextView) findViewById(id);
    }

    public void openActivity(Context context, Class<?> cls, boolean finishSelf) {
        // Passes a null bundle, so no extras are added.
        openActivity(context, cls, null, finishSelf);
    }

    public void openActivity(Context context, Class<?> cls, Bundle bundle, boolean finishSelf) {
        Intent intent = new Intent(context, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        // Some callers pass the application or base context
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting from a non-Activity context without the flag added above makes the platform
        // throw; with an Activity, the new screen joins the current task.
        context.startActivity(intent);
        // finish() closes this activity even when context is another one, and it runs after the
        // start request, so Back no longer returns here.
        if (finishSelf)
            finish();
    }

    public void openActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        openActivityForResult(activity, cls, requestCode, null);
    }

    public void openActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        // The result goes to onActivityResult of the activity passed in, which need not be this
        // one; a negative requestCode returns no result.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The login name: the key of the user's rows in the local database.
     */
    protected String getUserName() {
        return MyApp.getLoginName();
    }

    protected String getPassword() {
        // This class keeps no copy; each call reads MyApp again.
        return MyApp.getSharedPassword();
    }

    protected String getIMEI() {
        return MyApp.getIMEI();
    }

    /**
     * A plain phone scans with the camera; a PDA (iData) has a hardware scanner.
     */
    protected boolean isPhone() {
        // The constant is on the left, so a null brand gives false instead of throwing and counts
        // as a phone; the case-blind compare also matches "IDATA".
        return !"iData".equalsIgnoreCase(iDataUIFit.getPhoneBrand());
    }

    public void hideKeyboard(Activity activity) {
        // Only a focused view has a window token to hide the keyboard from; with no focus the call
        // is skipped.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hide the keyboard however it was shown, not only when it was shown
            // implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected boolean isHaveNumber(String text) {
        // String.matches must match the whole string, hence .* on both sides; e.g. "ab3" gives
        // true and "abc" false, and a null text throws NullPointerException.
        return text.matches(".*[0-9].*");
    }

    protected boolean isHaveUpperCase(String text) {
        // ASCII letters only: "É" has no A-Z and gives false.
        return text.matches(".*[A-Z].*");
    }

    protected boolean isHaveLowerCase(String text) {
        return text.matches(".*[a-z].*");
    }

    protected boolean isSpecialChar(String text) {
        // True when any character lies outside ASCII digits and letters, e.g. "a b" (a space) or
        // "a_b".
        return text.matches(".*[^0-9A-Za-z].*");
    }
}
