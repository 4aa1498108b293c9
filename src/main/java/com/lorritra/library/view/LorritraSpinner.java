package com.lorritra.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.assist.ArrayAdapter;

/**
 * Labelled drop-down: a title, an AutoCompleteTextView holding the choice, and a button that
 * opens the whole list, inflated from lorritra_spinner. Typing filters the list.
 */
public class LorritraSpinner<T> extends LinearLayout {

    private TextView tvTitle;
    private AutoCompleteTextView actvText;
    private TextView tvDropDown;

    public LorritraSpinner(Context context) {
        this(context, null);
    }

    public LorritraSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lorritra_spinner, this);
        tvTitle = (TextView) findViewById(R.id.tvSpinnerTitle);
        actvText = (AutoCompleteTextView) findViewById(R.id.actvText);
        tvDropDown = (TextView) findViewById(R.id.tvDropDown);
        actvText.setThreshold(1);
        OnClickListener showAll = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll();
            }
        };
        actvText.setOnClickListener(showAll);
        tvDropDown.setOnClickListener(showAll);
    }

    /**
     * Opens the list with every item, whatever text the field holds, so list positions are
     * adapter positions. A disabled field still opens it: callers disable the text so that a
     * value can only come from the list.
     */
    private void showAll() {
        if (actvText.getAdapter() == null)
            return;
        ((Filterable) actvText.getAdapter()).getFilter().filter(null, count -> actvText.showDropDown());
    }

    public AutoCompleteTextView getActvText() {
        return actvText;
    }

    /** The row holding title, field and button. */
    public LinearLayout getLinearLayout() {
        return this;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /** The hint the empty field shows. */
    public void setPrompt(String prompt) {
        actvText.setHint(prompt);
    }

    public void setAdapter(ArrayAdapter<T> adapter) {
        actvText.setAdapter(adapter);
    }

    /** Called with the adapter position of the chosen item, after the field shows its text. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        actvText.setOnItemClickListener(listener);
    }

    /**
     * Splits the width between title, field and button; a part with weight 0 is hidden. For
     * example 25, 64, 11 gives the title a quarter.
     */
    public void setWeight(float titleScale, float contentScale, float dropDownScale) {
        weigh(tvTitle, titleScale);
        weigh(actvText, contentScale);
        weigh(tvDropDown, dropDownScale);
    }

    private static void weigh(View view, float weight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = weight;
        view.setLayoutParams(lp);
        view.setVisibility(weight > 0 ? VISIBLE : GONE);
    }

    /** NONE: a plain field without frame or button, for typed searches. */
    public void setStyle(StyleEnum styleEnum) {
        switch (styleEnum) {
            case NONE:
                actvText.setBackground(null);
                tvDropDown.setVisibility(GONE);
                break;
            default:
                actvText.setBackgroundResource(R.drawable.lorritra_spinner_frame);
                tvDropDown.setVisibility(VISIBLE);
                break;
        }
    }

    public enum StyleEnum {
        DEFAULT,
        NONE
    }
}
