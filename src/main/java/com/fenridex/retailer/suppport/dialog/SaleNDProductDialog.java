/*
 * Asks a yes/no question that cannot be dismissed by touching outside or pressing back, so the
 * user has to pick one of the two buttons. Each button calls the matching listener method and then
 * closes the dialog. The listener is only set through setOnDialogClickListener, and tapping a
 * button before it is set throws a NullPointerException.
 */
package com.fenridex.retailer.suppport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.fenridex.retailer.R;

public class SaleNDProductDialog extends Dialog implements View.OnClickListener {
    Context context;


    public SaleNDProductDialog(Context context) {
        super(context, R.style.input_dialog);
        this.context = context;
    }


    public OnDialogClickListener getOnDialogClickListener() {
        return onDialogClickListener;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sale_nd_product);
        setCanceledOnTouchOutside(false);
        // Installs the back-key filter defined below, which together with
        // setCanceledOnTouchOutside(false) leaves the two buttons as the only way to close the
        // dialog.
        setOnKeyListener(keylistener);

        Button tv_sure = (Button) findViewById(R.id.tv_sure);
        Button tv_cancle = (Button) findViewById(R.id.tv_cancle);
        tv_sure.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_closed:
                dismiss();
                break;
            case R.id.tv_sure:
                // The listener runs before dismiss, so it acts while the dialog is still showing.
                onDialogClickListener.onDialogYesClick();
                dismiss();
                break;
            case R.id.tv_cancle:
                onDialogClickListener.onDialogNoClick();
                dismiss();
                break;
            default:
                break;
        }

    }

    private OnDialogClickListener onDialogClickListener;

    public interface OnDialogClickListener {
        void onDialogYesClick();
        void onDialogNoClick();
    }

    // Swallows the back key so the dialog cannot be dismissed with it
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Both the press and the release of a single back tap have a repeat count of 0, so
            // both are consumed. Auto-repeats from a held key and all other keys return false and
            // get default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
}
