/*
 * Draws a text span in a single color, reserving the text width plus 10 px and drawing the text 5
 * px in from the span's left edge.
 */
package com.iss.yimi.activity.service.utils;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * 着色
 */
@SuppressLint("ResourceAsColor")
public class ColorTextSpan extends ReplacementSpan {
    /**
     * Zero alpha by default, so the no-argument constructor draws invisible text.
     */
    int color = 0x00;

    int padding = 10;

    public ColorTextSpan() {
        super();
    }

    public ColorTextSpan(int color) {
        super();
        this.color = color;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // A 60 px text reserves 70 px.
        return Math.round(measureText(paint, text, start, end) + padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        // The color is set on the Paint passed in and left there after drawing.
        paint.setColor(color);
        canvas.drawText(text, start, end, x + padding / 2, y, paint);
    }

    private float measureText(Paint paint, CharSequence text, int start,
                              int end) {
        return paint.measureText(text, start, end);
    }
}
