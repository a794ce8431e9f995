package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view that holds the slide page; the teacher's scroll position moves it.
 */
public class JYScrollView extends ScrollView {

    public JYScrollView(Context context) {
        super(context);
    }

    public JYScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
