/*
 * A ViewPager whose height follows the content of its current page instead of filling the parent,
 * with a switch that turns swiping off. onMeasure first looks for the current page by its tag,
 * then for the adapter's primary item, and otherwise uses the tallest visible child. It measures
 * that view with unbounded height and then measures itself at exactly that height. Finally it
 * reports the result to a height listener.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iss.yimi.activity.work.WorkDetailActivityV6;

public class ZhaopinViewPager extends ViewPager {
	/**
	 * When true, onMeasure keeps the normal ViewPager sizing and the height listener is not
	 * called.
	 */
	private boolean notMeasure = false;

	private View currentView;

	private OnHeightChangeListener heightChangeListener;

	public View getCurrentView() {
		return currentView;
	}

	public void setCurrentView(View currentView) {
		this.currentView = currentView;
	}

	private boolean scrollable = true;

	public ZhaopinViewPager(Context context) {
		super(context);
	}

	public ZhaopinViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isNotMeasure() {
		return notMeasure;
	}

	public void setNotMeasure(boolean notMeasure) {
		this.notMeasure = notMeasure;
	}

	public void setHeightChangeListener(OnHeightChangeListener heightChangeListener) {
		this.heightChangeListener = heightChangeListener;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A disabled pager neither consumes nor intercepts touches, so they go on to its children
		// or parent.
		if (!scrollable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (notMeasure) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int height = 0;
			// The pages are added inside super.onMeasure; a first pass adds them so that they can be measured.
			if (getChildCount() == 0 && getAdapter() != null && getAdapter().getCount() > 0) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}

			// Pages are looked up by a tag equal to their position, boxed to an Integer.
			View v = findViewWithTag(getCurrentItem());
			if (v == null) {
				// This branch requires the adapter to implement
				// WorkDetailActivityV6.PrimaryItemHolder.
				Object item = ((WorkDetailActivityV6.PrimaryItemHolder) getAdapter()).getPrimaryItem();
				if (item != null) {
					View contentView = null;
					if (item instanceof Fragment) {
						contentView = ((Fragment) item).getView();
					} else {
						contentView = (View) item;
					}
					if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
						// Measuring with an unspecified height gives the page's full content
						// height.
						contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						int h = contentView.getMeasuredHeight();
						if (h > 0) {
							height = h;
						}
					}
				} else {
					// With no primary item, the pager takes the height of its tallest visible
					// child.
					for (int i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						if (child.getVisibility() == View.VISIBLE) {
							child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
							int h = child.getMeasuredHeight();
							if (h > height) {
								height = h;
							}
						}
					}

				}
			} else {
				v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = v.getMeasuredHeight();
				if (height <= 0) {
					height = 0;
				}
			}
			// A height of 0 from any branch collapses the pager to zero height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			if (heightChangeListener != null) {
				// Called on every measure pass, so the listener may receive the same height
				// repeatedly.
				heightChangeListener.change(getMeasuredHeight());
			}
		}
	}

	public interface OnHeightChangeListener {
		void change(int height);
	}
}
