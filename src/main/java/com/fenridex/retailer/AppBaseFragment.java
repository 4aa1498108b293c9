/*
 * Gives the app's fragments the same kind of helpers as AppBaseActivity: launching activities with
 * optional extras, string lookup, an ImageView lookup under a given root, MyApp session getters
 * and keyboard hiding. It declares View.OnClickListener without implementing onClick, so each
 * concrete fragment must supply it.
 */
package com.fenridex.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: navigation and session helpers shared with AppBaseActivity.
 */
public abstract class AppBaseFragment extends Fragment implements View.OnClickListener {

    public void openActivity(Context context, Class<?> cls) {
        openActivity(context, cls, null);
    }

    public void openActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        // Unlike AppBaseActivity.openActivity, this adds no FLAG_ACTIVITY_NEW_TASK, so context
        // must be an Activity; a non-Activity context makes the platform throw.
        context.startActivity(intent);
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    public void openActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        // The activity argument only builds the Intent; the start goes through the fragment's own
        // startActivityForResult, which needs the fragment attached to a host.
        startActivityForResult(intent, requestCode);
    }

    protected String getStringById(int resId) {
        // getResources() throws IllegalStateException while the fragment is not attached to a
        // context.
        return getResources().getString(resId);
    }

    protected ImageView imageViewInit(View root, int id) {
        // Takes the root explicitly because a fragment has no findViewById of its own; pass the
        // view from onCreateView or getView().
        return (ImageView) root.findViewById(id);
    }

    protected String getUserName() {
        return MyApp.getLoginName();
    }

    protected String getPassword() {
        return MyApp.getSharedPassword();
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
