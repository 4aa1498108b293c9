/*
 * Switches a TabHost's content between fragments held in a map keyed by tab id, so only the
 * selected tab's fragment is shown in the tab content container.
 */
package com.lorritra.library.view;

import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Map;

public class DefaultTabChangeListener implements TabHost.OnTabChangeListener {

    private FragmentManager fm;
    private Map<String, Fragment> fragmentMap;

    public DefaultTabChangeListener(FragmentManager fm,
                                    Map<String, Fragment> fragmentMap) {
        this.fm = fm;
        this.fragmentMap = fragmentMap;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tab ids missing from the map are ignored, and the current content stays.
        Fragment f = getFragment(tabId);
        if (f == null) return;
        FragmentTransaction ft = fm.beginTransaction();
        // Each mapped fragment already in the manager is detached, which keeps the instance but
        // drops its view. The chosen fragment is added under its tab id the first time and
        // reattached after that.
        for (String item : fragmentMap.keySet()) {
            f = fm.findFragmentByTag(item);
            if (f != null) {
                ft.detach(f);
            }
        }
        f = fm.findFragmentByTag(tabId);
        if (f == null) {
            f = getFragment(tabId);
            ft.add(android.R.id.tabcontent, f, tabId);
        } else {
            ft.attach(f);
        }
        ft.commit();
    }

    public Fragment getFragment(String key) {
        return fragmentMap.get(key);
    }
}
