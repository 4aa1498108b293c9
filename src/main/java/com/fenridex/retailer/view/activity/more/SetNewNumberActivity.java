/*
 * A screen that asks for a new quantity and returns it with the list position it was opened for.
 * The caller passes "position" in the extras; confirming with non-empty text sends back RESULT_OK
 * with "mPosition" and "num" on the same intent, and empty text shows a toast and keeps the screen
 * open.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.lorritra.library.application.MyDialog;

public class SetNewNumberActivity extends AppBaseActivity {

    private EditText et_num;
    private ImageView img_clear;
    private int position;
    private Bundle mBundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_set_new_number);
    }

    @Override
    protected void initView() {
        setHeader("请输入新的数量", true, 0, R.drawable.ic_left_arrow,
                false, 0, 0, null);

        mBundle = getIntent().getExtras();
        // The extras must be present, since getInt is called on them directly.
        position = mBundle.getInt("position");
        et_num = editTextInit(R.id.et_num);
        img_clear = imageViewInit(R.id.img_clear);
        img_clear = imageViewInit(R.id.img_clear);

        // Digits with a decimal point are allowed, so "num" may come back as text such as "2.5".
        et_num.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // The clear icon is shown only while the field holds text.
                if (s.length() > 0) {
                    img_clear.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    img_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the text also fires onTextChanged, which hides the icon too.
                et_num.setText("");
                img_clear.setVisibility(View.GONE);
            }
        });

        buttonInit(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!et_num.getText().toString().equals(null) && !"".equals(et_num.getText().toString())) {
                    // The result goes back on the intent that started this screen, so its original
                    // extras are returned with "mPosition" and "num".
                    Intent intent = getIntent();
                    intent.putExtra("mPosition", position);
                    intent.putExtra("num", et_num.getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    MyDialog.showToast(getApplication(), "请输入数量");
                }

            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void setListener() {

    }
}
