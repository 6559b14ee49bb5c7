/*
 * Forces the view square by measuring its width from the parent's spec and reusing that width as
 * an exact height.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度与高度相同的ImageView
 * 
 */
public class RectImage2View extends ImageView {

	public RectImage2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RectImage2View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectImage2View(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height from this call is dropped; e.g. a 200x120 offer ends as a 200x200 view.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
