// Stand-in for SwipeRecyclerView 1.x (com.yanzhenjie.recyclerview.swipe; not served by any registry in an androidx form), written from the app's calls.
package com.yanzhenjie.recyclerview.swipe;

/** What a tapped menu button belongs to: its row, its side and its place in the menu. */
public class SwipeMenuBridge {
    private final SwipeMenuRecyclerView view;
    private final int direction, adapterPosition, position;

    SwipeMenuBridge(SwipeMenuRecyclerView view, int direction, int adapterPosition, int position) {
        this.view = view;
        this.direction = direction;
        this.adapterPosition = adapterPosition;
        this.position = position;
    }

    public void closeMenu() {
        view.closeOpenMenu();
    }

    /** 1: the left menu (row swiped right); -1: the right menu (row swiped left). */
    public int getDirection() {
        return direction;
    }

    /** The row's adapter position. */
    public int getAdapterPosition() {
        return adapterPosition;
    }

    /** The button's index within its menu. */
    public int getPosition() {
        return position;
    }
}
