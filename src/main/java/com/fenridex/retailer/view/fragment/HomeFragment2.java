package com.fenridex.retailer.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenridex.retailer.R;

/**
 * The home of the sliding-menu shell (MainActivity): HomeFragment with a menu button that opens
 * the side menu.
 */
public class HomeFragment2 extends HomeFragment {
    private OnMenuClickListenter mListener;

    public interface OnMenuClickListenter {
        void showLeftMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnMenuClickListenter) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View ivMenu = view.findViewById(R.id.iv_menu);
        ivMenu.setVisibility(View.VISIBLE);
        ivMenu.setOnClickListener(v -> mListener.showLeftMenu());
    }
}
