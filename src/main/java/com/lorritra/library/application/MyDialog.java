package com.lorritra.library.application;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.widget.Toast;

import com.lorritra.library.utility.StringHelper;

import java.util.Calendar;

/**
 * Toasts and simple dialogs. There is one global progress dialog: showing a new one dismisses the
 * previous one.
 */
public class MyDialog {
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context, String title, String msg) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(context, title, msg);
    }

    public static void showProgressDialog(Context context, int titleRes, int msgRes) {
        showProgressDialog(context, context.getString(titleRes), context.getString(msgRes));
    }

    /**
     * Safe to call when nothing is shown or the owning activity is already gone.
     */
    public static void dismissProgressDialog() {
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog == null) return;
        try {
            if (dialog.isShowing()) dialog.dismiss();
        } catch (RuntimeException e) {
            // the window may already be detached
            e.printStackTrace();
        }
    }

    /** A date picker set to today. It is not shown; the caller calls show(). */
    public static DatePickerDialog showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
        return showDatePickerDialog(context, listener, false);
    }

    /** A date picker set to today, shown at once when show is true. */
    public static DatePickerDialog showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, boolean show) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (show) dialog.show();
        return dialog;
    }

    /**
     * Modern pickers cannot hide their day and month columns, so this is a plain date picker set to
     * today; the listener reads only the year. The caller calls show().
     */
    public static DatePickerDialog showYearDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
        return showDatePickerDialog(context, listener, false);
    }

    /** Shows an alert with only the OK button. */
    public static void showAlertDialog(Context context, String title, String msg, String okText, DialogInterface.OnClickListener okListener) {
        showAlert(context, title, msg, okText, null, okListener, null);
    }

    /** Shows an alert. The cancel button is added only when cancelText is not empty. */
    public static void showAlertDialog(Context context, String title, String msg, String okText, String cancelText,
                                       DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlert(context, title, msg, okText, cancelText, okListener, cancelListener);
    }

    public static void showAlertDialogSpanString(Context context, String title, SpannableString msg, String okText, String cancelText,
                                                 DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlert(context, title, msg, okText, cancelText, okListener, cancelListener);
    }

    private static void showAlert(Context context, String title, CharSequence msg, String okText, String cancelText,
                                  DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, okListener);
        if (!StringHelper.isNullOrEmpty(cancelText)) builder.setNegativeButton(cancelText, cancelListener);
        builder.show();
    }
}
