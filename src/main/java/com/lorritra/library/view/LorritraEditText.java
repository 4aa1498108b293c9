/*
 * A compound input row that pairs a title label with an editable field. Its setters forward to one
 * of the two children, so styling, weights, length limits, listeners and text transformation all
 * act on the children rather than on the outer layout, and callers never touch the child views
 * directly.
 */
package com.lorritra.library.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritra.library.R;

/**
 * Labelled text field: a title view beside an EditText, inflated from lorritra_edittext.
 */
public class LorritraEditText extends LinearLayout {

    private TextView tvTitle;
    private EditText etContent;

    public LorritraEditText(Context context) {
        this(context, null);
    }

    public LorritraEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both constructors come here to inflate the layout and set the two child views.
        inflater.inflate(R.layout.lorritra_edittext, this);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        etContent = (EditText)findViewById(R.id.etContent);
    }

    /**
     * BLUE and any other value share one branch, so only RED changes the look. The title and field
     * backgrounds always change together.
     */
    public void setStyle(StyleEnum styleEnum) {
        switch (styleEnum) {
            case RED:
                tvTitle.setBackgroundResource(R.drawable.wsspinner_textview_red);
                etContent.setBackgroundResource(R.drawable.wsedittext_red);
                break;
            case BLUE:
            default:
                tvTitle.setBackgroundResource(R.drawable.wsspinner_textview_blue);
                etContent.setBackgroundResource(R.drawable.wsedittext_blue);
                break;
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setText(String text) {
        etContent.setText(text);
    }

    public String getText() {
        return etContent.getText().toString();
    }

    /**
     * Listeners attach to the inner EditText rather than this layout, so taps on the title do not
     * fire them.
     */
    public void setOnClickEvent(OnClickListener l) {
        etContent.setOnClickListener(l);
    }

    public void setOnTouchEvent(OnTouchListener l) {
        etContent.setOnTouchListener(l);
    }

    /**
     * A password transformation, for example, masks the characters on screen without changing what
     * getText returns.
     */
    public void setTransformationMethod(TransformationMethod tm) {
        etContent.setTransformationMethod(tm);
    }

    /**
     * Widths are set to 0 so the weights alone share the row: titleScale 1 and contentScale 3 give
     * the title a quarter and the field three quarters. The new params also replace any margins
     * set in the layout file.
     */
    public void setWeight(float titleScale, float contentScale) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = titleScale;
        tvTitle.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = contentScale;
        etContent.setLayoutParams(lp);
    }

    public void setMaxLength(int len) {
        // setFilters replaces the whole filter array, so this limit replaces any filters set on
        // the field before.
        etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
    }
    public enum StyleEnum {
        BLUE,
        RED
    }
}
