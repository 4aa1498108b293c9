package com.fenridex.retailer.view.activity.salesman;

import android.os.Bundle;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.fragment.RebateAppealHistoryFragment;
import com.fenridex.retailer.view.activity.salesman.fragment.RebateAppealListFragment;

/**
 * The salesman's rebate appeals: two tabs, the appeals to answer (RebateAppealListFragment) and
 * the ones answered (RebateAppealHistoryFragment).
 */
public class RebateAppealActivity extends AuditTabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs(R.string.str_menu_item_rebate_appeal, "申诉处理", RebateAppealListFragment.newInstance(null, null), "处理记录", RebateAppealHistoryFragment.newInstance(null, null));
    }
}
