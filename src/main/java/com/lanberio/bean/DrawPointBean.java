package com.lanberio.bean;

/**
 * One stroke point on the 640x480 board.
 */
public class DrawPointBean {
    public float drawX;
    public float drawY;

    public DrawPointBean(float x, float y) {
        this.drawX = x;
        this.drawY = y;
    }
}
