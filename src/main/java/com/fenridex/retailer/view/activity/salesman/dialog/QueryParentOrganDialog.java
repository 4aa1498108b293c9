/*
 * Shows a modal input dialog whose trimmed text is passed to a caller-supplied listener when the
 * confirm button is pressed, while the close icon and cancel button only dismiss it. Views are
 * looked up in onCreate, which Dialog runs on first show. So setInfo must be called before show to
 * prefill the field, and getEtCode returns null until the dialog has been shown once.
 */
package com.fenridex.retailer.view.activity.salesman.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenridex.retailer.R;

public class QueryParentOrganDialog extends Dialog implements
        View.OnClickListener {
    private OnDialogClickListener onDialogClickListener;
    TextView etCode, tvTitle;
    Context context;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Prefill text, applied only once, when onCreate binds the views.
     */
    String info;
    public TextView getEtCode() {
        return etCode;
    }

    public QueryParentOrganDialog(Context context,
                                  OnDialogClickListener onDialogClickListener) {
        // The listener is kept for the confirm button, and the style resource controls the
        // dialog's window appearance.
        super(context, R.style.input_dialog);
        this.onDialogClickListener = onDialogClickListener;
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_query_parent_organ);
        etCode = (TextView) findViewById(R.id.etCode);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The field is prefilled only when info is non-empty, so a null or empty info leaves
        // whatever text the layout defines.
        if (!TextUtils.isEmpty(info)){
            etCode.setText(info);
        }

        ImageView iv_closed = (ImageView) findViewById(R.id.iv_closed);
        Button tv_sure = (Button) findViewById(R.id.tv_sure);
        Button tv_cancel = (Button) findViewById(R.id.tv_cancle);

        iv_closed.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_closed:
                dismiss();
                break;
            case R.id.tv_cancle:
                dismiss();
                break;
            case R.id.tv_sure:
                String code = etCode.getText().toString().trim();
                // The listener runs before dismiss, so it can still read getEtCode, and it
                // receives the confirm button view. A null listener throws NullPointerException
                // here.
                onDialogClickListener.onDialogClick(view, code);
                dismiss();
                break;
        }
    }

    public interface OnDialogClickListener {
        void onDialogClick(View view, String code);
    }
}
