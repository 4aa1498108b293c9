// Stand-in for SwipeRecyclerView 1.x (com.yanzhenjie.recyclerview.swipe; not served by any registry in an androidx form), written from the app's calls.
package com.yanzhenjie.recyclerview.swipe;

/** Fills a row's left and right menus when the row's menu is about to open. */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
