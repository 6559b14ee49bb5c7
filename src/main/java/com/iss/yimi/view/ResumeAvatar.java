/*
 * Draws a square image inside a rounded white frame. The frame, an inner rounded rectangle in the
 * background color, and the image clipped to that inner shape are drawn in nested layers. Border
 * and corner sizes scale with screen density, and both rectangles are refreshed on each layout.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.iss.mikejz.R;

/**
 * 简历头像
 * 
 */
public class ResumeAvatar extends ImageView {
	private RectF outerRect = new RectF();
	private RectF innerRect = new RectF();
	
	// 边框宽度和圆角半径
	private int borderWidth = 1;
	private float cornerRadius = 4.0f;
	
	private final Paint maskPaint = new Paint();
	private final Paint borderPaint = new Paint();

	public ResumeAvatar(Context context) {
		super(context);
		
		initPaints();
	}
	
	public ResumeAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaints();
	}
	
	public ResumeAvatar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaints();
	}
	
	private void initPaints() {
		final float densityMultiplier = getResources().getDisplayMetrics().density;        

        // Compound assignment casts back to int, so density 1.5 gives a 1px border and 3.0 gives
        // 3px; the radius stays float, e.g. 4 becomes 12.
        borderWidth *= densityMultiplier;
        cornerRadius *= densityMultiplier;

        // 画笔初始化
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps the image only where the layer underneath already has pixels, which clips
        // it to the inner rounded rectangle.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        borderPaint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width from the spec is reused as an exact height, so the avatar is always square.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		final int width = getWidth();
        final int height = getHeight();
        
        outerRect.set(0, 0, width, height);
        // The inner rectangle is inset by the border on every side: a 100px view with a 3px border
        // spans 3 to 97.
        innerRect.set(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// 绘制外框
		borderPaint.setColor(getResources().getColor(R.color.v3_white));
		canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, borderPaint);
		
		// 绘制内框
        canvas.saveLayer(outerRect, borderPaint, Canvas.ALL_SAVE_FLAG);
        // Painted inside the new layer over the white frame, this leaves only a borderWidth-wide
        // white ring visible.
        borderPaint.setColor(getResources().getColor(R.color.v3_bg));
        canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, borderPaint);

        // 绘制图像
        canvas.saveLayer(innerRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        // The image goes into a layer composited with maskPaint; the two restores then merge the
        // layers in reverse order of saving.
        super.draw(canvas);
        canvas.restore();
        
        canvas.restore();
	}

}
