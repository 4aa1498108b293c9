package com.fenridex.retailer.suppport.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.lorritra.library.utility.CommonHelper;

import java.util.Calendar;

public class DateYearMonthSelect {

    /**
     * Shows a date dialog set to today and hides the day column so only year and month stay
     * visible. The listener still receives a day value. The Holo dialog theme keeps the spinner
     * picker whose columns the lookup below expects (later themes default to a calendar).
     */
    public static DatePickerDialog showYearMonthDatePickerDialog(Context context,
                                                                 DatePickerDialog.OnDateSetListener onDateSet) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, onDateSet, year, monthOfYear, dayOfMonth);
        // The dialog is shown first, so its window decor view holds the DatePicker when the search
        // runs.
        dialog.show();
        int sdkVersion = CommonHelper.getSDKVersion();
        // The child indexes below depend on the platform's DatePicker layout, with the day column
        // at index 2. On SDK 11 through 14 nothing is hidden.
        DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
        if (dp != null) {
            // hide the day column so only year and month can be picked
            if (sdkVersion < 11) {
                ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(android.view.View.GONE);
            } else if (sdkVersion > 14) {
                ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(android.view.View.GONE);
            }
        }
        return dialog;
    }

    /**
     * Depth-first search that returns the first DatePicker found, or null if there is none.
     */
    private static DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null) return result;
                }
            }
        }
        return null;
    }
}
