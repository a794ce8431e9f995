package com.lanberio.bean;

/**
 * A teacher's text note on the 640x480 board; fromY is the bottom edge of the text box.
 */
public class DrawTextBean {
    public double fromX;
    public double fromY;
    public double width;
    public double height;
    public String text;

    public DrawTextBean(double x, double y, String text) {
        this.fromX = x;
        this.fromY = y;
        this.text = text;
    }

    public DrawTextBean(double x, double y, double width, double height, String text) {
        this(x, y, text);
        this.width = width;
        this.height = height;
    }
}
