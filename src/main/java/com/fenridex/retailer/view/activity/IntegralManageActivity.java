/*
 * Entry screen for points with three tappable sections. Two of them open other activities and pass
 * along this screen's intent extras. The third opens WebviewActivity on a points-history page for
 * the logged-in user.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;

/**
 * 积分首页
 */
public class IntegralManageActivity extends AppBaseActivity {

    private LinearLayout layout_my;
    private LinearLayout layout_exchange;
    private LinearLayout layout_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_integral_manage);
    }

    @Override
    protected void initView() {
        setHeader("积分", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        layout_my = findViewById(R.id.layout_my);
        layout_exchange = findViewById(R.id.layout_exchange);
        layout_history = findViewById(R.id.layout_history);
    }

    @Override
    protected void setListener() {
        // This activity is the click listener for all three sections, and onClick routes by view
        // id.
        layout_my.setOnClickListener(this);
        layout_exchange.setOnClickListener(this);
        layout_history.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_my:
                // Forwards this screen's launch extras unchanged to the next activity.
                openActivity(this, MyIntegralActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.layout_exchange:
                openActivity(this, IntegralExchangeManageActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.layout_history:
                goIntegralHistory();
                break;
        }
    }

    private void goIntegralHistory() {
        String loginName = MyApp.getLoginName();
        // Needs at least two characters so that something is left after trimming; "abc1" becomes
        // "abc". A shorter or empty name makes the tap do nothing.
        if (!TextUtils.isEmpty(loginName) && loginName.length() > 1) {
            loginName = loginName.substring(0, loginName.length() - 1);
            Intent intent = new Intent(this, WebviewActivity.class);
            // The trimmed login name goes into the userCode query parameter.
            String url = String.format("https://m.point.example/#/home?userCode=%s", loginName);
            // The page address and title are passed as extras under the keys url and title.
            startActivity(intent.putExtra("url", url).putExtra("title", "历史积分"));
        }
    }
}
