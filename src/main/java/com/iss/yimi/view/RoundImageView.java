/*
 * Shows its image as a circle with a grey circle behind it. Measurement makes the view square,
 * layout records its bounds, and draw stacks three saved layers: the grey circle, a second circle
 * inset by padding, and the image composited so it appears only inside the circles. Setting a
 * drawable or resource calls invalidate so the circle is redrawn.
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
public class RoundImageView extends ImageView {
	// 用于布局的矩形
	private final RectF bounds = new RectF();
	// 圆圈宽度和内框宽度
	private float ringWidth = 0.0f;
	private float padding = 0.0f;
	
	// 蒙版画笔和边框、背景的画笔
	private final Paint maskPaint = new Paint();
	private final Paint ringPaint = new Paint();
	
	public RoundImageView(Context context) {
		super(context);
		initView();
	}
	
	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		// CENTER_CROP fills the whole square, so the circle never shows empty corners of the
		// image.
		setScaleType(ScaleType.CENTER_CROP);
		
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        
        ringPaint.setAntiAlias(true);
        
        // Both fields start at 0, so the view gets no padding and the second circle has the same
        // radius as the first.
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
    	// Takes the smaller side when both are known; if one is 0 the other is used, e.g. 200x150
    	// gives 150x150 and 0x150 gives 150x150.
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
    public void setImageResource(int resId) {
        invalidate();
        super.setImageResource(resId);
    }

    @Override
    public void draw(Canvas canvas) {
    	try {
	    	// 绘制边框
	        ringPaint.setColor(Color.rgb(200, 199, 204));
	        canvas.saveLayer(bounds, ringPaint, Canvas.ALL_SAVE_FLAG);
	        // Centre and radius come from bounds.right, so the circle fits the width; on the
	        // square view this is the inscribed circle.
	        canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 2, ringPaint);
	        
	        // 绘制背景
	        canvas.saveLayer(bounds, ringPaint, Canvas.ALL_SAVE_FLAG);
	        canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 2 - padding, ringPaint);

	        // 绘制图像
	        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
	        super.draw(canvas);
    	} catch (Exception e) {
			// An exception is printed and drawing goes on to the restores.
			e.printStackTrace();
		}
        
        // Three restores undo the three saved layers, merging the image layer first and the ring
        // layer last.
        canvas.restore();
        canvas.restore();
        canvas.restore();
    }
}
