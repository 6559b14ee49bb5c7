/*
 * Draws a span of text on a rounded-rectangle background, optionally with an arrow bitmap hanging
 * below the line. getSize reserves the text width plus padding, and draw paints the rectangle, the
 * arrow and then the text into that space. Both methods use the same padding and margin, so the
 * three parts line up. Drawing the arrow also writes its bottom edge into the static
 * MicunPubActivity.patchOffset, which therefore reflects the last span drawn with an arrow.
 */
package com.iss.yimi.activity.service.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.iss.mikejz.R;
import com.iss.yimi.activity.service.MicunPubActivity;

/**
 * 圆角矩形背景箭头
 */
@SuppressLint("ResourceAsColor")
public class ArrowBackgroundSpan extends ReplacementSpan {
    int backgroundColor = 0xffff0000;
    /**
     * An ARGB value of 0 has zero alpha, so the text is invisible unless a constructor supplies
     * textColor.
     */
    int textColor = 0x00;

    int borderColor = 0xff888888;

    boolean showArrow = true;
    public Context context;

    /**
     * Split in half on each side of the text: the text starts at x + 11 and the reserved width is
     * the text width + 22.
     */
    int padding = 22;

    /**
     * Inset of the background rectangle from both edges of the reserved width.
     */
    int margin = 5;


    public ArrowBackgroundSpan(Context context) {
        super();
        this.context = context;
    }

    public ArrowBackgroundSpan(Context context, int backgroundColor) {
        super();
        this.context = context;
        this.backgroundColor = backgroundColor;
    }

    public ArrowBackgroundSpan(Context context, int backgroundColor, int textColor) {
        super();
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public ArrowBackgroundSpan(Context context, int backgroundColor, int textColor, boolean showArrow) {
        super();
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.showArrow = showArrow;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // For text measuring 100 px this returns 122.
        return Math.round(measureTextSafely(paint, text, start, end) + padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        paint.getFontSpacing();
        paint.setColor(backgroundColor);

        // The bottom edge sits 4 px above the line bottom.
        float rectTop = top;
        float rectBottom = bottom - 4;
        // The space above the glyphs, (y - top) minus the text size, picks the case. With top 0, y
        // 40, bottom 48 and size 28, that space is 12 and bottom - y is 8, so the baseline moves
        // up 8 to 32 and rectTop becomes 32 - 28 - 2 = 2. If the space is 2 or less, rectTop stays
        // at top.
        if ((float) (y - top) - paint.getTextSize() > 2) {
            if ((float) (y - top) - paint.getTextSize() > 10.0F && bottom - y <= 10) {
                y -= 8;
                rectTop = (int) ((float) y - paint.getTextSize() - 2.0F);
            } else if ((float) (y - top) - paint.getTextSize() > 8.0F && bottom - y <= 10) {
                y -= 6;
                rectTop = (int) ((float) y - paint.getTextSize() - 2.0F);
            } else if ((float) (y - top) - paint.getTextSize() > 6.0F && bottom - y <= 10) {
                y -= 4;
                rectTop = (int) ((float) y - paint.getTextSize() - 2.0F);
            } else if ((float) (y - top) - paint.getTextSize() > 4.0F && bottom - y <= 10) {
                y -= 2;
                rectTop = (int) ((float) y - paint.getTextSize() - 2.0F);
            } else {
                rectTop = (int) ((float) y - paint.getTextSize() - 2.0F);
            }
        }

        float tempLeft = margin;
        float tempRight = (int) paint.measureText(text, start, end);
        tempLeft = tempLeft + x;
        // With x 0 and a 100 px text, left is 5 and right is 100 + 17 = 117, leaving 5 px on each
        // side of the 122 px reserved by getSize.
        tempRight = tempRight + x + (padding - margin);
        RectF rectf = new RectF(tempLeft, rectTop, tempRight, rectBottom);
        canvas.drawRoundRect(rectf, 12, 12, paint);
        //画出箭头
        if (showArrow) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.shuoshuo_patch_arrow);
            int arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.v3_padding_forty);
            int arrowHeight = context.getResources().getDimensionPixelSize(R.dimen.v3_padding_twenty_five);
            // Centres the arrow under the text, shifted by padding / 2 like the text itself; for a
            // 100 px text and a 30 px arrow it spans x + 46 to x + 76.
            int leftArrow = (int) x + (int) (paint.measureText(text, start, end) / 2) - arrowWidth / 2 + padding / 2;
            int rightArrow = (int) x + (int) (paint.measureText(text, start, end) / 2) + arrowWidth / 2 + padding / 2;
            // The arrow occupies bottom to bottom + arrowHeight, outside the line box that draw is
            // given.
            Rect dst = new Rect(leftArrow, bottom, rightArrow,
                    bottom + arrowHeight);
            canvas.drawBitmap(bitmap, null, dst, null);
            MicunPubActivity.patchOffset = bottom + arrowHeight;
        }
        paint.setColor(textColor);
        // Uses y after any shift above, so the text moves up together with the rectangle.
        canvas.drawText(text, start, end, x + padding / 2, y, paint);
    }

    private float measureTextSafely(Paint paint, CharSequence text, int start,
                                    int end) {
        // If measureText throws, the width falls back to measureTextWidth.
        try {
            return paint.measureText(text, start, end);
        } catch (Exception e) {
            e.printStackTrace();
            return measureTextWidth(paint, text, start, end);
        }
    }

    /**
     * Computed from the glyph bounds of the whole CharSequence, from index 0 to its length.
     */
    public float measureTextWidth(Paint paint, CharSequence text, int start,
                                  int end) {
        Rect rect = new Rect();
        if (end >= text.length()) {
            end = text.length() - 1;
        }
        paint.getTextBounds(text.toString(), 0, text.length(), rect);
        return rect.width();
    }

}
