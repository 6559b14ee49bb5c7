package com.iss.yimi.view.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with fully rounded ends, drawn in code: a background track and a
 * progress bar over it filling progress out of 100 of the width. setProgress may be called from
 * any thread.
 */
public class RoundCornerProgressBar extends View {

	private static final int MAX = 100;

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private volatile int progress = 0;

	public RoundCornerProgressBar(Context context) {
		super(context);
		init();
	}

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		backgroundPaint.setColor(Color.LTGRAY);
		progressPaint.setColor(Color.DKGRAY);
	}

	public void setProgressBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		postInvalidate();
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		postInvalidate();
	}

	/**
	 * Out of 100; values outside 0..100 are held at the nearest end.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float radius = height / 2f;
		rect.set(left, top, left + width, top + height);
		canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
		float filled = width * progress / MAX;
		if (filled > 0) {
			// A short bar still keeps its round ends by being at least one bar height wide.
			rect.set(left, top, left + Math.max(filled, Math.min(height, width)), top + height);
			canvas.drawRoundRect(rect, radius, radius, progressPaint);
		}
	}
}
