/*
 * Builds a navigation drawer list of three entries from two array resources and passes user
 * actions to the host activity through a listener interface. onAttach casts the activity to that
 * interface, and onCreateView inflates the layout and lets findView wire up the back label and the
 * list. A tap on a row checks it, reports its index and title to the host, and remembers the index
 * so a rebuilt view checks that row again.
 */
package com.fenridex.retailer.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.adapter.NavDrawerListAdapter;
import com.fenridex.retailer.suppport.entity.NavDrawerItem;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.LogHelper;

import java.util.ArrayList;

public class LeftMenuFragment extends Fragment implements AdapterView.OnItemClickListener {
    private String[] mMenuTitles;
    private TypedArray mMenuIcons;

    private ListView lvMenu;
    private TextView tvBack;
    private NavDrawerListAdapter mAdapter;
    private ArrayList<NavDrawerItem> mNavDrawerItems;
    private SLMenuListOnItemClickListener mCallback;
    /**
     * Index of the last tapped row; -1 means none yet, and then findView checks row 0. It is a
     * field of the fragment rather than the view, so it outlives a recreated view.
     */
    private int selected = -1;

    /**
     * Implemented by the host activity. selectItem receives the tapped row index and its title
     * from the string array, and back is fired by the back label.
     */
    public interface SLMenuListOnItemClickListener {
        void selectItem(int position, String title);

        void back();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // If the activity does not implement the interface, the cast fails, the error is only
            // logged and mCallback stays null, which is why both click handlers test it before
            // use.
            mCallback = (SLMenuListOnItemClickListener) activity;
        } catch (ClassCastException e) {
            String msg = e.getMessage() + activity.toString() + " must implement OnResolveTelsCompletedListener";
            LogHelper.exportLog(CommonHelper.getCName(new Exception()),
                                CommonHelper.getMName(new Exception()), msg, true);
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_menu, null);
        findView(view);
        return view;
    }

    @SuppressLint("ResourceType")
    private void findView(View view) {
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.back();
                }
            }
        });

        lvMenu = (ListView) view.findViewById(R.id.left_menu);


        // Titles and icons are read by the same index, so both arrays need at least three entries
        // or an ArrayIndexOutOfBoundsException is thrown. getResourceId returns -1 for an icon
        // entry that is not a resource.
        mMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        mMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        mNavDrawerItems = new ArrayList<>();

        // adding nav drawer items to array
        mNavDrawerItems.add(new NavDrawerItem(mMenuTitles[0], mMenuIcons
                .getResourceId(0, -1)));
        mNavDrawerItems.add(new NavDrawerItem(mMenuTitles[1], mMenuIcons
                .getResourceId(1, -1)));
        mNavDrawerItems.add(new NavDrawerItem(mMenuTitles[2], mMenuIcons
                .getResourceId(2, -1)));

        // Recycle the typed array
        mMenuIcons.recycle();


        // mMenuIcons was recycled just above and must not be read again; the adapter only gets the
        // list of items built from it.
        mAdapter = new NavDrawerListAdapter(getActivity(), mNavDrawerItems);
        lvMenu.setAdapter(mAdapter);
        lvMenu.setOnItemClickListener(this);

        // Restores the checked row. For example, selected 2 after a tap on the third entry checks
        // that row again when the view is rebuilt; otherwise row 0 starts checked.
        if (selected != -1) {
            lvMenu.setItemChecked(selected, true);
            lvMenu.setSelection(selected);
        } else {
            lvMenu.setItemChecked(0, true);
            lvMenu.setSelection(0);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // update selected item
        lvMenu.setItemChecked(position, true);
        lvMenu.setSelection(position);

        if (mCallback != null) {
            // Rows were added in the same order as mMenuTitles, so the position indexes the
            // matching title: position 1 sends mMenuTitles[1].
            mCallback.selectItem(position, mMenuTitles[position]);
        }
        selected = position;
    }


}
