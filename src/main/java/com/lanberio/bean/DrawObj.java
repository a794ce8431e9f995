package com.lanberio.bean;

/**
 * One whiteboard item: a point list (ArrayList of DrawPointBean) or a DrawTextBean, with its colour.
 */
public class DrawObj {
    private int color;
    private Object obj;

    public DrawObj(int color, Object obj) {
        this.color = color;
        this.obj = obj;
    }

    public int getColor() {
        return color;
    }

    public Object getObj() {
        return obj;
    }
}
