/*
 * Value object for one float menu row: a fixed index constant used to dispatch clicks, a display
 * name, and a mutable red-point flag read when row views are built.
 */
package com.lanrato.h5gamessdk.floatview;

/**
 * 浮标菜单的一项。前四项的序号即其在菜单列表中的位置（分享项只在配置开启时出现）。
 */
public class FloatMenuItem {

    public static final int FLOAT_MENU_INDEX_USER = 0;
    public static final int FLOAT_MENU_INDEX_GIFT = 1;
    public static final int FLOAT_MENU_INDEX_SERVICE = 2;
    /**
     * Because share is optional, logout's index 4 matches its list position only when share is
     * present; dispatch uses getIndex, not position.
     */
    public static final int FLOAT_MENU_INDEX_SHARE = 3;
    public static final int FLOAT_MENU_INDEX_LOGOUT = 4;

    private final int index;
    private final String name;
    private boolean showRedPoint;

    public FloatMenuItem(int index, String name, boolean showRedPoint) {
        this.index = index;
        this.name = name;
        this.showRedPoint = showRedPoint;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
