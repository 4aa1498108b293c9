package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.R;

/**
 * Base of the bill screens with two tabs, pending and processed bills. Both fragments are added at
 * once and a tab shows one of them. The fragments read and write the bundle the screen was opened
 * with (getBundle), so keys such as EXTRA_OPERATETYPE reach the screens they open.
 */
public abstract class BillTabsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Bundle bundle;
    private TextView[] tabs;
    private Fragment[] pages;

    /**
     * Sets the layout and the title and adds the two tab pages; the pending page shows first.
     */
    protected void showTabs(String title, Fragment pending, Fragment processed) {
        bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        setContentView(R.layout.activity_bill_tabs);
        setHeader(title, true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        tabs = new TextView[]{findViewById(R.id.tvTabPending), findViewById(R.id.tvTabProcessed)};
        pages = new Fragment[]{pending, processed};
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutTabPage, pending)
                .add(R.id.layoutTabPage, processed).commitNow();
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        select(0);
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public void onClick(View v) {
        select(v.getId() == R.id.tvTabProcessed ? 1 : 0);
    }

    private void select(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        getSupportFragmentManager().beginTransaction().show(pages[index]).hide(pages[1 - index]).commit();
    }
}
