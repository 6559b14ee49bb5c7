/*
 * A vertical stack of rows that lays out text labels left to right and wraps to a new row when the
 * next label would not fit the available width. setData and setDataArray replace the item list and
 * call layoutItems, which rebuilds all rows. Every label is drawn in the same green style, and a
 * tap only forwards the item to the listener. Rows beyond maxLines are not built.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZhaopinLinearView extends LinearLayout {

	private LayoutParams rowParams = null;
	private LayoutParams chipParams = null;
	/**
	 * Row width in pixels until onMeasure sets it to the measured width minus horizontal padding;
	 * setMwidth can supply it before the first measure.
	 */
	private int availableWidth = 800;
	private int rowWidth = 0;
	private int margin = 6;
	private int padding = 5;
	private int spacing = 5;
	private float textSize = 15;
	/** 显示最大行数,-1显示全部 */
	private int maxLines = 6;
	ZhaopinLabelClickListener clickListener = null;
	ArrayList<LabelItem> items = new ArrayList<LabelItem>();

	public ZhaopinLinearView(Context context) {
		super(context);
		init();
	}

	public ZhaopinLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);

		float density = getResources().getDisplayMetrics().density;

		// The dp defaults become pixels once; later setter values are taken as pixels and apply
		// from the next layoutItems call.
		margin = (int) (margin * density);
		padding = (int) (padding * density);
		spacing = (int) (spacing * density);

		rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rowParams.gravity = android.view.Gravity.CENTER;
		// Rows are spaced vertically by the padding value, not by the margin.
		rowParams.topMargin = padding;

		chipParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		chipParams.gravity = android.view.Gravity.CENTER;
		chipParams.leftMargin = margin;
	}

	public int getMwidth() {
		return availableWidth;
	}

	public void setMwidth(int availableWidth) {
		this.availableWidth = availableWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		availableWidth = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		super.onMeasure(widthMeasureSpec, getMeasuredHeight());
	}

	public void layoutItems() {
		int size = items.size();
		removeAllViews();

		LinearLayout row = null;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < size; i++) {
			if (row == null) {
				row = new LinearLayout(getContext());
			}
			final LabelItem item = items.get(i);
			TextView label = new TextView(getContext());
			// No top padding, and a bottom padding of two fifths of padding with integer division:
			// padding 12 gives 12 / 5 * 2 = 4.
			label.setPadding(padding, 0, padding, padding / 5 * 2);
			label.setText(item.getValue());
			label.setTextSize(textSize);
			label.setSingleLine(true);
			label.setTextColor(Color.rgb(255, 255, 255));
			label.setBackgroundResource(R.drawable.v6_zhaopin_label_green);
			label.setGravity(android.view.Gravity.CENTER);

			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// An effectively unbounded width and unspecified height give the label its natural
			// single-line width.
			label.measure(
					MeasureSpec.makeMeasureSpec(0x1fffffff,
							MeasureSpec.AT_MOST), w);
			int tw = label.getMeasuredWidth();

			if (row.getChildCount() == 0) {
				// The first label of each row shares these params and gets no left margin; later
				// labels use chipParams.
				layoutParams.gravity = android.view.Gravity.CENTER;
				row.addView(label, layoutParams);
				rowWidth += tw;
			} else {
				// The test is strictly less than: with availableWidth 300, margin 10, rowWidth 190
				// and a 100 px label, 190 + 10 + 100 = 300 does not fit, so the row is committed.
				if (rowWidth + margin + tw < availableWidth) {
					row.addView(label, chipParams);
					rowWidth += margin + tw;
				} else {
					addView(row, rowParams);
					rowWidth = 0;

					// Checked only when a full row is committed, so the pending item and later
					// ones are dropped once maxLines rows exist; -1 never matches.
					if (getChildCount() == maxLines) {
						return;
					}
					// The same item is retried as the first label of a new row.
					i--;
					row = null;
					continue;
				}
			}
			label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onLabelClick(v, item);
					}
				}
			});

		}

		// Adds the final, partly filled row.
		if (row != null) {
			addView(row, rowParams);
			rowWidth = 0;
		}
	}

	public void setData(String[] data) {
		int n = data.length;
		ArrayList<LabelItem> ds = new ArrayList<LabelItem>();
		for (int i = 0; i < n; i++) {
			// Empty strings are dropped; positions are not set and stay at 0.
			if (!StringUtils.isEmptyString(data[i])) {
				LabelItem item = new LabelItem();
				item.setValue(data[i]);
				ds.add(item);
			}
		}
		setDataArray(ds);
	}

	public void setDataArray(List<? extends LabelItem> data) {
		items.clear();
		items.addAll(data);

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

	public ZhaopinLabelClickListener getOnClickListener() {
		return clickListener;
	}

	public void setOnClickListener(ZhaopinLabelClickListener onClickListener) {
		this.clickListener = onClickListener;
	}

	public static class LabelItem implements Serializable {
		public final static int TYPE_NORMAL = 1;
		public final static int TYPE_SPECIAL = 2;
		/** 该标签在父控件中的位置 */
		private int position;
		private String value = "";
		private Object source;

		/** 属于什么类型的标签 */
		private int type = TYPE_NORMAL;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public Object getSource() {
			return source;
		}

		public void setSource(Object source) {
			this.source = source;
		}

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

	public interface ZhaopinLabelClickListener {
		void onLabelClick(View v, LabelItem item);
	}
}
