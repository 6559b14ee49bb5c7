package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with round ends. Unless the layout gives it a background, it draws a pill-shaped
 * background in code: green, darker while pressed, grey while disabled. A background set later
 * (setBackgroundResource and the like) replaces it as on any view.
 */
public class CircularButton extends Button {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private static final int COLOR_NORMAL = Color.rgb(0x2b, 0xb3, 0x6d);
	private static final int COLOR_PRESSED = Color.rgb(0x22, 0x94, 0x59);
	private static final int COLOR_DISABLED = Color.rgb(0xcc, 0xcc, 0xcc);

	private GradientDrawable[] shapes;

	public CircularButton(Context context) {
		super(context);
		init(null);
	}

	public CircularButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CircularButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null && attrs.getAttributeValue(ANDROID_NS, "background") != null) {
			return;
		}
		GradientDrawable pressed = shape(COLOR_PRESSED);
		GradientDrawable disabled = shape(COLOR_DISABLED);
		GradientDrawable normal = shape(COLOR_NORMAL);
		shapes = new GradientDrawable[]{pressed, disabled, normal};
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressed);
		states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
		states.addState(new int[]{}, normal);
		setBackgroundDrawable(states);
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
			setTextColor(Color.WHITE);
		}
	}

	private GradientDrawable shape(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		d.setColor(color);
		return d;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the height makes both ends full semicircles.
		if (shapes != null) {
			for (GradientDrawable d : shapes) {
				d.setCornerRadius(h / 2f);
			}
		}
	}
}
