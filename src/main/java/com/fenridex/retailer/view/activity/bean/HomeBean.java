package com.fenridex.retailer.view.activity.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One floor of the home list; the floor number is the item type and fixes what T holds.
 */
public class HomeBean<T> implements MultiItemEntity {
    private int floor;
    private T t;

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    @Override
    public int getItemType() {
        return floor;
    }
}
