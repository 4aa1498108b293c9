/*
 * Lets the user type a code by hand and opens the trace screen for it. A text watcher shows the
 * clear icon while the field has text and hides it when empty, the icon empties the field, and the
 * confirm button either prompts for input when the trimmed text is empty or starts
 * FlowDirectionActivity with the code under "scan_barcode", the key that screen reads.
 */
package com.fenridex.retailer.view.activity.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.lorritra.library.application.MyDialog;

/*
 * 流向查询手动输入页
 */
public class FlowInputActivity extends AppBaseActivity {
    private EditText et_code;
    private ImageView img_clear;
    private Button btn_sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_flow_input);
    }

    @Override
    protected void initView() {
        setHeader("手动输入",true,0,R.drawable.ic_left_arrow,false,0,0,null);
        btn_sure = buttonInit(R.id.btn_sure);
        et_code = editTextInit(R.id.et_code);
        img_clear = imageViewInit(R.id.img_clear);

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon follows the field length on every edit, including the setText("") done
                // by the icon itself.
                if (s.length() > 0) {
                    img_clear.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    img_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs the watcher above, which hides the icon as well.
                et_code.setText("");
                img_clear.setVisibility(View.GONE);
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    // 点击提交查询流向
                // A field holding only spaces trims to an empty string and gets the prompt.
                if (et_code.getText().toString().trim().equals(null) || "".equals(et_code.getText().toString().trim())){
                    MyDialog.showToast(getApplication(), "请输入编码");
                }else{
                    Bundle mbunnle = new Bundle();
                    // The trimmed text is passed on, so surrounding spaces do not reach the query.
                    mbunnle.putString("scan_barcode", et_code.getText().toString().trim());// 条码
                    // The new screen reads the code from this bundle in its initView.
                    openActivity(FlowInputActivity.this, FlowDirectionActivity.class, mbunnle, false);
                }

            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
