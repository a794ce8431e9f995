package com.norvetra.util;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Laid over a URLSpan to draw the link without its underline; the link still takes clicks through
 * the URLSpan under it.
 */
public class URLSpanNoUnderline extends CharacterStyle implements UpdateAppearance {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
