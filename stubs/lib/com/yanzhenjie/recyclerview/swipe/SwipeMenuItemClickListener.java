// Stand-in for SwipeRecyclerView 1.x (com.yanzhenjie.recyclerview.swipe; not served by any registry in an androidx form), written from the app's calls.
package com.yanzhenjie.recyclerview.swipe;

/** Called when a menu button of an open row is tapped. */
public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
