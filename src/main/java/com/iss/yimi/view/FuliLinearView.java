/*
 * Shows a list of text items as wrapping rows: this vertical LinearLayout holds horizontal row
 * layouts, each filled with TextViews that carry a leading drawable. setData and setDataArray
 * store the items and call layoutItems, which removes all rows and rebuilds them against
 * availableWidth. onMeasure refreshes that width and rebuilds when it has changed. A click on an
 * item hands its view and FuliItem to the listener.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FuliLinearView extends LinearLayout {
	private LinearLayout.LayoutParams rowParams = null;
	private LinearLayout.LayoutParams itemParams = null;
	/**
	 * Starts at 800 px so rows can be built before the first measure; a measure that gives another
	 * width rebuilds them.
	 */
	public int availableWidth = 800;
	private int rowWidth = 0;
	private int margin = 6;
	private int padding = 3;
	private int drawablePadding = 5;
	private float textSize = 15;
	private int maxLines = 0x7FFFFFFF;
	FuliItemClickListener listener = null;

	ArrayList<FuliItem> items = new ArrayList<FuliLinearView.FuliItem>();

	public FuliLinearView(Context context) {
		super(context);
		init();
	}

	public FuliLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		final float scale = getResources().getDisplayMetrics().density;
		// The defaults are in dp and are converted to pixels once here; values passed later to the
		// setters are used as pixels.
		margin = (int) (margin * scale);
		padding = (int) (padding * scale);
		drawablePadding = (int) (scale * drawablePadding);

		rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rowParams.gravity = Gravity.CENTER;
		rowParams.topMargin = padding;

		itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		itemParams.gravity = Gravity.CENTER;
		itemParams.leftMargin = margin;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Setting a size first makes getMeasuredWidth return this pass's width before the rebuild;
		// super.onMeasure then measures the new rows.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		final int oldWidth = availableWidth;
		availableWidth = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		if (availableWidth != oldWidth && !items.isEmpty()) {
			layoutItems();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void layoutItems() {
		final int len = items.size();
		this.removeAllViews();
		// 创建水平风布局
		LinearLayout.LayoutParams itemTempParms = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout currentRow = null;
		for (int i = 0; i < len; i++) {
			if (currentRow == null) {
				currentRow = new LinearLayout(getContext());
			}
			final FuliItem item = items.get(i);
			TextView textView = new TextView(getContext());
			Drawable dra = getResources().getDrawable(R.drawable.fuli);
			textView.setPadding(0, padding, padding, padding);
			textView.setText(item.getValue());
			textView.setTextSize(textSize);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextColor(Color.BLACK);
			// setCompoundDrawables draws with the bounds as set, so the bounds are given
			// explicitly here.
			dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
			textView.setCompoundDrawablePadding(drawablePadding);
			textView.setCompoundDrawables(dra, null, null, null);
			textView.setGravity(Gravity.CENTER);
			// 设置文本寬度
			int measureSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			// A very large AT_MOST width with unspecified height yields the item's single-line
			// natural width, with padding and drawable included, for the fit test.
			int whSpec = MeasureSpec.makeMeasureSpec(
					(1 << 29) - 1,
					MeasureSpec.AT_MOST);
			textView.measure(whSpec, measureSpec);
			int textViewWidth = textView.getMeasuredWidth();
			// first
			if (currentRow.getChildCount() == 0) {
				// A row's first item is always added, even if it is wider than availableWidth.
				// This is what ends the retry below, since a retried item always meets an empty
				// row.
				itemTempParms.gravity = Gravity.CENTER;
				currentRow.addView(textView, itemTempParms);
				rowWidth = rowWidth + textViewWidth;
			} else if ((rowWidth + margin + textViewWidth < availableWidth)) {
				// 若加上此item的長度小於panel可用寬度將此item作为行剩餘的部分
				currentRow.addView(textView, itemParams);
				// With availableWidth 300, margin 12 and items 100 wide, the row grows to 100,
				// then 212; a third item would reach 324, so the next branch closes the row.
				rowWidth = rowWidth + margin + textViewWidth;
			} else {
				// 若加上此item的長度已經大於panel可用寬度將此item作为下一行的起始
				addView(currentRow, rowParams);
				currentRow = null;
				rowWidth = 0;
				// Checked only when a row closes: once maxLines rows are built, the remaining
				// items are dropped and no partial row is added.
				if (getChildCount() == maxLines) {
					return;
				}
				// current element needs to be processed again
				i--;
			}

			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onItemClick(view, item);
					}
				}
			});
		}

		if (currentRow != null) {
			addView(currentRow, rowParams);
			rowWidth = 0;
		}
	}

	public void setData(String[] values) {
		int len = values.length;
		ArrayList<FuliItem> tempItems = new ArrayList<FuliItem>();
		for (int i = 0; i < len; i++) {
			// Entries that StringUtils.isEmptyString rejects create no item, so they leave no gap
			// in the rows.
			if (!StringUtils.isEmptyString(values[i])) {
				FuliItem item = new FuliItem();
				item.setValue(values[i]);
				tempItems.add(item);
			}
		}
		setDataArray(tempItems);
	}

	public void setDataArray(ArrayList<? extends FuliItem> hs) {
		items.clear();
		items.addAll(hs);
		layoutItems();
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		// Affects only the fit test on the next layoutItems; itemParams keeps the leftMargin set
		// in init.
		this.margin = margin;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		// Overloads View.setPadding with one argument. It changes item padding on the next
		// layoutItems, but not the row topMargin fixed in init.
		this.padding = padding;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public static class FuliItem implements Serializable {
		public static final int TYPE_1 = 0x01;
		public static final int TYPE_2 = 0x02;
		public static final int TYPE_3 = 0x03;
		public static final int TYPE_4 = 0x04;
		public static final int TYPE_5 = 0x05;
		public static final int TYPE_6 = 0x06;
		public static final int TYPE_7 = 0x07;

		private int type = TYPE_7;
		private String value = "";

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	public FuliItemClickListener getOnClickListener() {
		return listener;
	}

	public void setOnClickListener(FuliItemClickListener listener) {
		this.listener = listener;
	}

	public interface FuliItemClickListener {
		public void onItemClick(View view, FuliItem item);
	}
}
