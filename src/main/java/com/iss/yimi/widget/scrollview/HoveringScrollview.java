package com.iss.yimi.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position on every change, so a screen can make a
 * view hover once the scroll passes it.
 */
public class HoveringScrollview extends ScrollView {

	/**
	 * Receives the current vertical scroll distance in pixels.
	 */
	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public HoveringScrollview(Context context) {
		super(context);
	}

	public HoveringScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HoveringScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}
}
