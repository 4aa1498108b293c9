package com.fenridex.retailer.view.activity.salesman;

import android.os.Bundle;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.fragment.InventoryApproveFragment;
import com.fenridex.retailer.view.activity.salesman.fragment.InventoryListFragment;

/**
 * The salesman's stock-check audit: two tabs, the audit of one bill (InventoryApproveFragment)
 * and the list of bills waiting for it (InventoryListFragment).
 */
public class InventoryAuditActivity extends AuditTabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs(R.string.str_menu_item_inventory_audit, "盘点审核", InventoryApproveFragment.newInstance(null, null), "待审核单据", InventoryListFragment.newInstance(null, null));
    }
}
