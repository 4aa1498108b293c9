package com.fenridex.retailer.view.activity;

import android.os.Bundle;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.fragment.ExchangeSendedFragment;
import com.fenridex.retailer.view.fragment.ReturnBillFragment;

/**
 * Return (EXTRA_OPERATETYPE "7", from the home tile) or transfer-out (type "2", from the transfer
 * menu) bills: the pending ones (ReturnBillFragment) and the processed ones
 * (ExchangeSendedFragment of that type). getBundle() holds the extras, EXTRA_OPERATETYPE among
 * them.
 */
public class ReturnBillManageActivity extends BillTabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String operateType = getIntent().getStringExtra("EXTRA_OPERATETYPE");
        showTabs(getString("7".equals(operateType) ? R.string.title_return_bill : R.string.title_transfer_bill),
                new ReturnBillFragment(), ExchangeSendedFragment.newInstance(operateType, null));
    }
}
