/*
 * Shows its image as a circle over a grey disc, the same way as the other round image view.
 * Measurement picks a square size, layout stores the bounds, and draw stacks three saved layers:
 * grey circle, a second circle inset by padding, and the image composited to stay inside the
 * circles. Only setImageDrawable is overridden to call invalidate.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示圆形头像的ImageView
 * 
 */
public class RoundImageView2 extends ImageView {
	// 用于布局的矩形
	private final RectF bounds = new RectF();
	// 圆圈宽度和内框宽度
	private float ringWidth = 0.0f;
	private float padding = 0.0f;
	
	// 蒙版画笔和边框、背景的画笔
	private final Paint maskPaint = new Paint();
	private final Paint ringPaint = new Paint();
	
	public RoundImageView2(Context context) {
		super(context);
		initView();
	}
	
	public RoundImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RoundImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		// CENTER_CROP fills the square, so the circular mask never shows empty corners of the
		// image.
		setScaleType(ScaleType.CENTER_CROP);
		
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        
        ringPaint.setAntiAlias(true);
        
        // With both fields starting at 0, padding stays 0 and the second circle matches the first.
        final float densityMultiplier = getResources().getDisplayMetrics().density;        
        ringWidth *= densityMultiplier;
        padding *= densityMultiplier;
        int pad = (int) padding;
        setPadding(pad, pad, pad, pad);
	}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        final int width = getWidth();
        final int height = getHeight();
        
        bounds.set(0, 0, width, height);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    	
    	final int w = getMeasuredWidth();
    	final int h = getMeasuredHeight();
    	
		int size = 0;
    	// Uses the smaller side when both are non-zero, otherwise the non-zero one: 300x240 gives
    	// 240x240, 0x240 gives 240x240.
    	if (w != 0 && h != 0) {
        	size = MeasureSpec.makeMeasureSpec(Math.min(w, h), MeasureSpec.EXACTLY);
        } else {
        	size = MeasureSpec.makeMeasureSpec(Math.max(w, h), MeasureSpec.EXACTLY);
        }

		super.onMeasure(size, size);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        invalidate();
        super.setImageDrawable(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
    	try {
	    	// 绘制边框
	        ringPaint.setColor(Color.rgb(200, 199, 204));
	        canvas.saveLayer(bounds, ringPaint, Canvas.ALL_SAVE_FLAG);
	        // Radius is half the width, so on the square view the circle touches all four edges.
	        canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 2, ringPaint);
	        
	        // 绘制背景
	        canvas.saveLayer(bounds, ringPaint, Canvas.ALL_SAVE_FLAG);
	        canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 2 - padding, ringPaint);

	        // 绘制图像
	        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
	        super.draw(canvas);
    	} catch (Exception e) {
			// The stack trace is printed and the method still reaches the restores.
			e.printStackTrace();
		}
        
        // One restore per saveLayer, merging the image layer first and the ring layer last.
        canvas.restore();
        canvas.restore();
        canvas.restore();
    }
}
