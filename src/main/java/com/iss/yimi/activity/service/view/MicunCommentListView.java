/*
 * Forces the list to measure at full content height, so every row is laid out and the list itself
 * never needs to scroll, for example inside a scrolling parent.
 */
package com.iss.yimi.activity.service.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 不可滚动的listview ，设置了一个很大的衡量值
 */
@SuppressLint("InflateParams")
public class MicunCommentListView extends ListView {
	public MicunCommentListView(Context context) {
		super(context);
	}

	public MicunCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MicunCommentListView(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so the size must fit in the remaining 30
		// bits; MAX_VALUE / 4 is the largest such size, and AT_MOST lets the list report the real
		// total height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
