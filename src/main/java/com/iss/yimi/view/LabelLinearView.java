/*
 * Lays out text items as rows inside this vertical LinearLayout, each row a horizontal
 * LinearLayout of TextViews with a background resource. setData and setDataArray store LabelItems
 * and call layoutItems, which discards all rows and refills them while the running width stays
 * below availableWidth. onMeasure recomputes that width minus this view's padding and rebuilds
 * when it differs. Taps pass the view and its LabelItem to the listener.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LabelLinearView extends LinearLayout {
	private LinearLayout.LayoutParams rowParams = null;
	private LinearLayout.LayoutParams itemParams = null;

	private int availableWidth = 800;

	private int rowWidth = 0;

	private int margin = 6;
	private int padding = 5;

	private int spacing = 5;

	private float textSize = 15;

	/**
	 * Three rows by default, so longer lists are cut after the third row.
	 */
	private int maxLines = 3;

	LabelItemClickListener listener = null;

	ArrayList<LabelItem> items = new ArrayList<LabelItem>();

	public LabelLinearView(Context context) {
		super(context);
		init();
	}

	public LabelLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);

		final float scale = getResources().getDisplayMetrics().density;
		// The dp defaults are turned into pixels once; values from the setters later count as
		// pixels.
		margin = (int) (margin * scale);
		padding = (int) (padding * scale);
		spacing = (int) (scale * spacing);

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
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int oldWidth = availableWidth;
		availableWidth = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		// Skipped when there are no items; otherwise any width change, including the first one
		// away from 800, rebuilds the rows before super.onMeasure measures them.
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
			final LabelItem item = items.get(i);
			TextView textView = new TextView(getContext());
			// Bottom padding is padding / 5 * 2 in integer steps: padding 10 gives 4, and padding
			// 7 gives 2 because 7 / 5 = 1. Top padding is 0.
			textView.setPadding(padding, 0, padding, padding / 5 * 2);
			textView.setText(item.getValue());
			textView.setTextSize(textSize);
			textView.setSingleLine(true);
			textView.setTextColor(Color.rgb(40, 160, 0));
			textView.setBackgroundResource(R.drawable.btn_label_green_line);
			textView.setGravity(Gravity.CENTER);
			// 设置文本寬度
			int measureSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			// A very large AT_MOST width and unspecified height give the label's single-line
			// natural width for the fit test.
			int whSpec = MeasureSpec.makeMeasureSpec(
					(1 << 29) - 1,
					MeasureSpec.AT_MOST);
			textView.measure(whSpec, measureSpec);
			int textViewWidth = textView.getMeasuredWidth();
			// first
			if (currentRow.getChildCount() == 0) {
				// A row's first label is always placed, even when it is wider than availableWidth,
				// so the retry below ends.
				itemTempParms.gravity = Gravity.CENTER;
				currentRow.addView(textView, itemTempParms);
				rowWidth = rowWidth + textViewWidth;
			} else if ((rowWidth + margin + textViewWidth < availableWidth)) {
				// 若加上此item的長度小於panel可用寬度將此item作为行剩餘的部分
				currentRow.addView(textView, itemParams);
				// With availableWidth 400, margin 12 and labels 130 wide, the row grows to 130,
				// then 272; a third label would give 414, so the next branch closes the row.
				rowWidth = rowWidth + margin + textViewWidth;
			} else {
				// 若加上此item的長度已經大於panel可用寬度將此item作为下一行的起始
				addView(currentRow, rowParams);
				currentRow = null;
				rowWidth = 0;
				// Checked only when a row closes: reaching maxLines stops the build and drops
				// every remaining label.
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

		// The last row is never closed in the loop, so it is added here.
		if (currentRow != null) {
			addView(currentRow, rowParams);
			rowWidth = 0;
		}
	}

	public void setData(String[] values) {
		int len = values.length;
		ArrayList<LabelItem> tempItems = new ArrayList<LabelItem>();
		for (int i = 0; i < len; i++) {
			// Entries that StringUtils.isEmptyString rejects get no label.
			if (!StringUtils.isEmptyString(values[i])) {
				LabelItem item = new LabelItem();
				item.setValue(values[i]);
				tempItems.add(item);
			}
		}
		setDataArray(tempItems);
	}

	public void setDataArray(ArrayList<? extends LabelItem> hs) {
		items.clear();
		items.addAll(hs);
		layoutItems();
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		// One-argument overload of View.setPadding. It changes label padding on the next
		// layoutItems, not the row topMargin set in init.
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
		// Only the next layoutItems sees the new limit; nothing is rebuilt here.
		this.maxLines = maxLines;
	}

	public static class LabelItem implements Serializable {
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

	public LabelItemClickListener getOnClickListener() {
		return listener;
	}

	public void setOnClickListener(LabelItemClickListener listener) {
		this.listener = listener;
	}

	public interface LabelItemClickListener {
		public void onItemClick(View view, LabelItem item);
	}
}
