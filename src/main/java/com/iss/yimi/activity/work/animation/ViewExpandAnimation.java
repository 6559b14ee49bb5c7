package com.iss.yimi.activity.work.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.iss.yimi.util.LogUtils;

/**
 * Expands or collapses a view inside a LinearLayout by animating its bottom margin.
 * A view whose bottom margin is 0 is collapsed and hidden at the end.
 */
public class ViewExpandAnimation extends Animation {

	private View mTargetView = null;
	private LinearLayout.LayoutParams mViewLayoutParams = null;

	private int mStart = 0;
	private int mEnd = 0;
	/**
	 * @param targetView 待测量的View
	 */
	public ViewExpandAnimation(View targetView) {
		setupAnimation(targetView, 500);
	}


	/**
	 *
	 * @param targetView 待测量的View
	 * @param duration 动画时间
	 */
	public ViewExpandAnimation(View targetView , int duration){
		setupAnimation(targetView, duration);
	}

	private void setupAnimation(View targetView , int duration){
		setDuration(duration);
		mTargetView = targetView;
		mViewLayoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();

		mStart = mViewLayoutParams.bottomMargin;
		//判断View 是否已经显示,如果是正在显示的View则是一个缩进的动画.
		if(0 == mStart){
			mEnd = 0 - mTargetView.getHeight();
		}else{
			mEnd = 0;
		}

		LogUtils.e("ViewExpandAnimation","animationSettings mStart:" + mStart + "  mEnd:" + mEnd);

		// The view is made visible before the animation runs, so an expanding view can be seen
		// while its margin grows.
		mTargetView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Example: start -200 and end 0 at time 0.25 give -200 + (int)(200 * 0.25) = -150.
		if (interpolatedTime < 1.0f) {

			// Calculating the new bottom margin, and setting it
			mViewLayoutParams.bottomMargin = mStart	+ (int) ((mEnd - mStart) * interpolatedTime);

			LogUtils.e("ViewExpandAnimation","mViewLayoutParams.bottomMargin 1:" + mViewLayoutParams.bottomMargin);

			// Invalidating the layout, making us seeing the changes we made
			mTargetView.requestLayout();
		} else {
			// Animation finished - jump to the end value.
			mViewLayoutParams.bottomMargin = mEnd;//scroll to the end
			LogUtils.e("ViewExpandAnimation","mViewLayoutParams.bottomMargin 2:" + mViewLayoutParams.bottomMargin);

			// Invalidating the layout, making us seeing the changes we made
			mTargetView.requestLayout();

			// Only a collapse ends on a nonzero margin, so only a collapse hides the view.
			if(mEnd != 0){
				mTargetView.setVisibility(View.GONE);
			}

		}
	}
}
