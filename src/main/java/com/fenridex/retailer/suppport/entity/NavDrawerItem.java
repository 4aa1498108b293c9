/*
 * Holds one side-menu entry built from a title and an icon resource; no setters exist, so count
 * stays "0" and the counter stays hidden for every item.
 */
package com.fenridex.retailer.suppport.entity;

/**
 * 侧滑菜单的一项：标题、图标和可选的计数。
 */
public class NavDrawerItem {
    private String title;
    private int icon;
    private String count = "0";
    // 是否显示计数
    private boolean isCounterVisible = false;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getCount() {
        return count;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }
}
