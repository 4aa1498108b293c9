package com.fenridex.retailer.view.fragment;

import androidx.fragment.app.Fragment;

/** Placeholder until ReturnBillFragment comes into the build with its issue. */
public class ReturnBillFragment extends Fragment {
}
