/*
 * A ScrollView that never intercepts touches, so its children get them first. It reports an
 * ACTION_UP as handled only after a move of at least 20 px on either axis.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	float downX = 0;
	float downY = 0;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;

		case MotionEvent.ACTION_UP:
			float x = ev.getX() - downX;
			float y = ev.getY() - downY;
			// For example, dx 5 and dy 25 returns true, while dx 5 and dy 10 returns false. Other
			// actions return true, so later events of the gesture keep arriving.
			if (Math.abs(x) >= 20 || Math.abs(y) >= 20) {
				return true;
			}
			return false;
		}
		return true;
	}
}
