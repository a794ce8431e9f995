/*
 * Three comment kinds, text, audio and praise, each with a fixed integer code.
 */
package com.norvetra.activity.story;

public enum StoryCommentType {
    TEXT(0),
    AUDIO(1),
    PRAISE(2);
    private int value;

    StoryCommentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
