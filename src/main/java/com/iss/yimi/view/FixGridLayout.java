/*
 * Places its children left to right and starts a new row when the next child would reach the right
 * edge. onMeasure measures each child with an AT_MOST spec of the cell size, counts rows against
 * layoutWidth, caps that count at maxCount (3), and asks for cellWidth per child plus the height
 * of those rows. onLayout then places every child against its real width, stepping each row down
 * by cellHeight plus verticalSpace. Unlike the other setters, setLayoutWidth requests no layout.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.iss.yimi.util.LogUtils;

/** 
 * 网格布局，子view按宽度依次排列，超出宽度时换行
 */
public class FixGridLayout extends ViewGroup {
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int verticalSpace = 0;
	private int horizontalSpace = 0;
	private int layoutWidth = 0;
	private int lineCount = 1;
	private int maxCount = 3;
	
	public FixGridLayout(Context context) {
		super(context);
	}
	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public void setmCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
		requestLayout();
	}

	public void setmCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
		requestLayout();
	}
	public void setLayoutWidth(int layoutWidth) {
		this.layoutWidth = layoutWidth;
	}

	public void setVerticalSpace(int verticalSpace) {
		this.verticalSpace = verticalSpace;
		requestLayout();
	}

	public void setHorizontalSpace(int horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
		requestLayout();
	}
	
	public int getMaxCount() {
		return maxCount;
	}
	public int getLineCount() {
		return lineCount;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		int y = 0;
		int h = cellHeight;
		int number = r - l;
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LogUtils.e("FixGridLayout", "onLayout count:"+childCount);
			final View view = getChildAt(i);
			int nw = view.getMeasuredWidth();
			int nh = view.getMeasuredHeight();
			// The x != 0 test keeps the first child of a row in place even if it is wider than the
			// view. With width 300, spacing 10 and children 100 wide, the third child starts at
			// 220, and 220 + 100 >= 300, so it wraps.
			if (x + nw >= number && x != 0) {
				x = 0;
				y += h + verticalSpace;
				view.layout(x, y, x + nw, y + nh);
				x = x + nw + horizontalSpace;
			} else {
				view.layout(x, y, x + nw, y + nh);
				x += nw + horizontalSpace;
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cWidth = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST);
		int cHeight = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.AT_MOST);
		int countView = this.getChildCount();
		for(int i=0;i<countView;i++){
			LogUtils.e("FixGridLayout", "onMeasure count:"+countView);
			final View view = getChildAt(i);
			view.measure(cWidth, cHeight);
		}
		lineCount = 1;
		int layoutWidthTemp = layoutWidth;
		int totalLength = 0;
		for (int i = 0; i < countView; i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			// Unlike onLayout there is no x != 0 guard, so a child that alone reaches layoutWidth
			// still counts a row. If layoutWidth is left at 0, every child adds one.
			if (totalLength + childWidth>= layoutWidthTemp) {
				lineCount++;
				totalLength = 0+childWidth+horizontalSpace;
			}else{
				totalLength += childWidth+horizontalSpace;
			}
		}
		lineCount = maxCount<lineCount?maxCount:lineCount;
		// For example, three rows of 40 px with verticalSpace 8 ask for 3 * 40 + 2 * 8 = 136.
		setMeasuredDimension(resolveSize(cellWidth * countView,
				widthMeasureSpec), resolveSize(cellHeight * lineCount
				+ (lineCount - 1) * verticalSpace, heightMeasureSpec));
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
}
