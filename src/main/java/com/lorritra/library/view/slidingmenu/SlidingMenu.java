/*
 * Holds the menu and the content as full-size FrameLayout children, with the menu first so it
 * draws underneath. toggle shows the menu and shifts the content by translation only, without a
 * new layout, and dispatchDraw paints the shadow at the shifted edge. setMenu and setContent must
 * both be called before toggle, and setMenu before setBehindWidth for the width to reach the menu.
 */
package com.lorritra.library.view.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu behind the content: toggle slides the content aside by the menu's width to show it.
 * The menu opens and closes only through toggle (touch mode "none").
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;

    private View mMenu;
    private View mContent;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_NONE;
    /**
     * The menu width in pixels, which is also the distance the content moves when the menu shows.
     */
    private int mBehindWidth;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private float mFadeDegree;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View menu) {
        mMenu = menu;
        // The menu starts hidden, and index 0 places it beneath any content already added.
        mMenu.setVisibility(GONE);
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        // Replacing the content removes the old view first, so there is only one content child.
        if (mContent != null)
            removeView(mContent);
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /**
     * The content keeps this much of the screen when the menu shows.
     */
    public void setBehindOffsetRes(int resId) {
        // For example, a 1080-pixel-wide screen with an offset of 180 pixels gives a menu width of
        // 900.
        setBehindWidth(getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(resId));
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        // Before setMenu, the width only sets the slide distance. setMenu then adds the menu with
        // MATCH_PARENT, so a later call is needed to narrow it.
        if (mMenu != null)
            mMenu.getLayoutParams().width = width;
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        mMenuShowing = !mMenuShowing;
        mMenu.setVisibility(mMenuShowing ? VISIBLE : GONE);
        // On hiding, the alpha becomes 1 minus the fade degree while the menu is gone.
        mMenu.setAlpha(mMenuShowing ? 1f : 1f - mFadeDegree);
        // LEFT moves the content right by the menu width, and any other mode moves it left by the
        // same amount.
        mContent.setTranslationX(mMenuShowing ? (mMode == LEFT ? mBehindWidth : -mBehindWidth) : 0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // the shadow along the content's edge while the menu shows
        if (mMenuShowing && mShadowDrawable != null) {
            // The translation is the content's offset. For LEFT at 900 the shadow spans from 900
            // minus the shadow width to 900; otherwise it starts at the content's shifted right
            // edge, getWidth() plus the negative offset.
            int edge = (int) mContent.getTranslationX();
            if (mMode == LEFT)
                mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            else
                mShadowDrawable.setBounds(getWidth() + edge, 0, getWidth() + edge + mShadowWidth, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
