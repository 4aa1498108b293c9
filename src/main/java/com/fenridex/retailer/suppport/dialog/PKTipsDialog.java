package com.fenridex.retailer.suppport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenridex.retailer.R;

/**
 * Tells a user who must count stock first that the stock check comes before other bills.
 */
public class PKTipsDialog extends Dialog implements View.OnClickListener {

    public PKTipsDialog(Context context) {
        super(context, R.style.input_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pk_tips);
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
