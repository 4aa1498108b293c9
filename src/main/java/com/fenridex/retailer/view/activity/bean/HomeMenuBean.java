package com.fenridex.retailer.view.activity.bean;

/**
 * Holds one menu entry as three int values and a selected flag, all with plain getters and
 * setters. The no-argument and three-argument constructors leave selected false; only the
 * four-argument constructor sets it.
 */
public class HomeMenuBean {

    private int menuSrc;
    /**
     * An int, not a String; the getter returns it unchanged, and any text must be looked up by the
     * caller.
     */
    private int menuName;
    private int menuDec;
    /**
     * Starts false unless the four-argument constructor or setSelected changes it.
     */
    private boolean isSelected = false;

    public HomeMenuBean() {

    }

    public HomeMenuBean(int menuSrc, int menuName, int menuDec) {
        this.menuSrc = menuSrc;
        this.menuName = menuName;
        this.menuDec = menuDec;
    }

    public HomeMenuBean(int menuSrc, int menuName, int menuDec, boolean selected) {
        this.menuSrc = menuSrc;
        this.menuName = menuName;
        this.menuDec = menuDec;
        this.isSelected = selected;
    }

    public int getMenuSrc() {
        return menuSrc;
    }

    public void setMenuSrc(int menuSrc) {
        this.menuSrc = menuSrc;
    }

    public int getMenuName() {
        return menuName;
    }

    public void setMenuName(int menuName) {
        this.menuName = menuName;
    }

    public int getMenuDec() {
        return menuDec;
    }

    public void setMenuDec(int menuDec) {
        this.menuDec = menuDec;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
