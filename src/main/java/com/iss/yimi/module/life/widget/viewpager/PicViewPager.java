/*
 * Gives zoomable ImageViewTouch children the first say on horizontal drags: when the image reports
 * that it can scroll by dx, the pager lets it pan instead of changing page.
 */
package com.iss.yimi.module.life.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.iss.yimi.module.life.widget.imgzoom.ImageViewTouch;

public class PicViewPager extends ViewPager {

	public PicViewPager(Context context) {
		super(context);
	}

	public PicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ImageViewTouch)
			return ((ImageViewTouch) v).canScroll(dx);
		else
			return super.canScroll(v, checkV, dx, x, y);
	}

}
