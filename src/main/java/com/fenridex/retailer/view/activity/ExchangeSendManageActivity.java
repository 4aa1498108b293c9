package com.fenridex.retailer.view.activity;

import android.os.Bundle;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.fragment.ExchangeSendFragment;
import com.fenridex.retailer.view.fragment.ExchangeSendedFragment;

/**
 * Exchange outbound: the pending exchange bills to scan or reject (ExchangeSendFragment) and the
 * processed ones (ExchangeSendedFragment, type "1"). Opened from the send menu with its extras.
 */
public class ExchangeSendManageActivity extends BillTabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTabs(getString(R.string.title_exchange_send), ExchangeSendFragment.newInstance(null, null),
                ExchangeSendedFragment.newInstance("1", null));
    }
}
