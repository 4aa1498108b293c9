/*
 * Builds the Report tab from fragment_report and opens one report screen per tapped entry.
 * onCreateView makes the fragment itself the click listener of all four entries, and onClick picks
 * the screen from the tapped view's id.
 */
package com.fenridex.retailer.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.ConsumeReportActivity;
import com.fenridex.retailer.view.activity.ReportStaticsAcountActivity;
import com.fenridex.retailer.view.activity.ReportStaticsActivity;
import com.fenridex.retailer.view.activity.SalesReportActivity;

/**
 * The Report tab: the four reports of ReportManageActivity. Each report writes into the extras it
 * is opened with, so every entry passes a bundle.
 */
public class ReportFragment extends AppBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing the container still lets the root's layout params apply.
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        // Passing this relies on AppBaseFragment being a View.OnClickListener, whose onClick is
        // overridden below.
        view.findViewById(R.id.layout_statics).setOnClickListener(this);
        view.findViewById(R.id.layout_sales_detail).setOnClickListener(this);
        view.findViewById(R.id.layout_consume_detail).setOnClickListener(this);
        view.findViewById(R.id.layout_statics_acount).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // An id not listed here does nothing.
        switch (v.getId()) {
            case R.id.layout_statics://库存统计
                // A new Bundle per tap, so nothing written by one opening carries into the next.
                openActivity(getActivity(), ReportStaticsActivity.class, new Bundle());
                break;
            case R.id.layout_sales_detail:
                openActivity(getActivity(), SalesReportActivity.class, new Bundle());
                break;
            case R.id.layout_consume_detail:
                openActivity(getActivity(), ConsumeReportActivity.class, new Bundle());
                break;
            case R.id.layout_statics_acount://库存台账
                openActivity(getActivity(), ReportStaticsAcountActivity.class, new Bundle());
                break;
        }
    }
}
