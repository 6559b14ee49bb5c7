package com.iss.yimi.util;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Set over a text range to draw it, and the link spans in it, without underline.
 */
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
