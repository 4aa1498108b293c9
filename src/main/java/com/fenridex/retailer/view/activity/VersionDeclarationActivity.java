/*
 * Shows a fixed publisher and contact notice under a header with a back arrow; the listener and
 * click methods are left empty.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

public class VersionDeclarationActivity extends AppBaseActivity {

    private TextView tvTextVersion;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_version_declation);
    }

    @Override
    protected void initView() {
        setHeader("版本说明", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        tvTextVersion= textViewInit(R.id.tvTextVersion);
        // The notice is a single fixed string, with newlines separating each label from its value.
        tvTextVersion.setText("出版和编辑：\n示例科技公司\n联系地址：\n示例市示例区示例路1号\n示例大厦1楼\n邮编：000000\n电话：+00-00-00000000");
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View view) {

    }
}
