/*
 * A text view that shows a round badge, drawn at runtime, above its text. Each constructor calls
 * applyIcon, which draws a blue ring into a square bitmap with a single character at its centre.
 * It then sets that bitmap as the top compound drawable.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iss.mikejz.R;

public class WelfareItemView extends TextView {

	public WelfareItemView(Context context) {
		super(context);
		applyIcon();
	}

	public WelfareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyIcon();
	}

	public WelfareItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyIcon();
	}
	
	private void applyIcon(){
		Drawable bd = createRingBadge();
		// setCompoundDrawables needs explicit bounds; here they are the bitmap's own size.
		bd.setBounds(0, 0, bd.getMinimumWidth(), bd.getMinimumHeight());
		this.setCompoundDrawables(null, bd, null, null);
	}

	/**
	 * Filled variant: a solid blue disc with the character in white, using the same sizing and
	 * text centring as the ring.
	 */
	private Drawable createFilledBadge() {
		int diameter;
		float density = getContext().getResources().getDisplayMetrics().density;
		// The bitmap side is the dimension's pixel size multiplied again by the screen density.
		diameter = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.work_welfs_width_height) * density);
		Bitmap b = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(android.graphics.Color.BLUE);
		c.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);

		paint.setTextSize(density
				* getContext().getResources().getDimensionPixelSize(
						R.dimen.work_find_welfare_txt));
		paint.setTextScaleX(1f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int height = (int) Math.ceil(fm.bottom - fm.ascent);
		paint.setColor(android.graphics.Color.WHITE);
		int x = diameter / 2;
		// Baseline for vertical centring: with ascent -20 and bottom 6 the text height is 26, so y
		// = centre + 13 - 6 = centre + 7.
		float y = diameter / 2 + height / 2 - fm.bottom;
		c.drawText("住", x, y, paint);
		return new BitmapDrawable(b);
	}

	private Drawable createRingBadge() {
		int diameter;
		float density = getContext().getResources().getDisplayMetrics().density;
		diameter = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.work_welfs_width_height) * density);
		Bitmap b = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(density
				* getContext().getResources().getDimensionPixelSize(
						R.dimen.one_dp));
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(android.graphics.Color.BLUE);
		// The radius is shortened by the stroke width so the ring stays inside the bitmap.
		c.drawCircle(diameter / 2, diameter / 2, diameter / 2
				- paint.getStrokeWidth(), paint);
		paint.setTextSize(density
				* getContext().getResources().getDimensionPixelSize(
						R.dimen.work_find_welfare_txt));
		paint.setTextScaleX(1f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int height = (int) Math.ceil(fm.bottom - fm.ascent);
		// Switching back to fill draws the character as solid glyphs, still blue, rather than as
		// outlines.
		paint.setStyle(Paint.Style.FILL);
		int x = diameter / 2;
		float y = diameter / 2 + height / 2 - fm.bottom;
		c.drawText("住", x, y, paint);
		return new BitmapDrawable(b);
	}

}
