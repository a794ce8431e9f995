/*
 * Image or video mode, where value is the int passed in intent extras and arguments.
 */
package com.norvetra.util.imageselect;

public enum SelectType {

    IMAGE(0), VIDEO(1);

    public int value;

    private SelectType(int value) {
        this.value = value;
    }
}
