/*
 * A vertical stack of horizontal rows that lays out text labels left to right and wraps to a new
 * row when the next label would not fit the available width. setData and setDataArray replace the
 * item list and call layoutItems, which rebuilds every row from scratch and colours selected items
 * green. A tap recolours the labels so only the tapped one looks selected, then calls the
 * listener; the items' own selected flags are left unchanged. Rows are capped by maxLines, and
 * items past the cap are not shown.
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

/**
 * 流式布局，并支持单选功能。
 */
public class Zhaopin2LinearView extends LinearLayout {

	private LayoutParams rowParams = null;
	private LayoutParams chipParams = null;
	/**
	 * Width in pixels that a row may fill; onMeasure replaces it with the measured width less
	 * horizontal padding, so a layout before the first measure uses this value or the one given to
	 * setMwidth.
	 */
	private int availableWidth = 1000;
	private int rowWidth = 0;
	private int margin = 6;
	private int padding = 50;
	private int spacing = 5;
	private float textSize = 15;
	/** 显示最大行数,-1显示全部 */
	private int maxLines = 6;
	Zhaopin2LabelClickListener clickListener = null;
	ArrayList<LabelItem2> items = new ArrayList<LabelItem2>();

	public int getMwidth() {
		return this.availableWidth;
	}

	public void setMwidth(int mwidth) {
		this.availableWidth = mwidth;
	}

	public Zhaopin2LinearView(Context context) {
		super(context);
		init();
	}

	public Zhaopin2LinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);

		float density = getResources().getDisplayMetrics().density;

		// Sizes start as dp and become pixels here; values later passed to the setters are taken
		// as pixels unchanged and only affect the next layoutItems call.
		margin = (int) (margin * density);
		padding = (int) (padding * density);
		spacing = (int) (spacing * density);

		rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rowParams.gravity = android.view.Gravity.CENTER;
		rowParams.topMargin = margin;

		chipParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		chipParams.gravity = android.view.Gravity.CENTER;
		chipParams.leftMargin = margin;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		availableWidth = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		super.onMeasure(widthMeasureSpec, this.getMeasuredHeight());
	}

	public void layoutItems() {
		int size = items.size();
		removeAllViews();

		LinearLayout row = null;
		// Shared by the first label of every row, so those labels get no left margin; later labels
		// use chipParams with a left margin.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < size; i++) {
			if (row == null) {
				row = new LinearLayout(getContext());
			}
			final LabelItem2 item = items.get(i);
			final TextView label = new TextView(getContext());
			label.setPadding(padding, padding / 2, padding, padding / 2);
			label.setText(item.getValue());
			label.setTextSize(textSize);
			label.setSingleLine(true);
			if (item.isSelected()) {
				label.setTextColor(Color.rgb(255, 255, 255));
				label.setBackgroundResource(R.drawable.v6_zhaopin_label_green);
			} else {
				label.setTextColor(Color.parseColor("#28a000"));
				label.setBackgroundResource(R.drawable.v6_zhaopin_label_white);
			}

			label.setGravity(android.view.Gravity.CENTER);

			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// An effectively unbounded width and unspecified height give each label its natural
			// single-line width.
			label.measure(
					MeasureSpec.makeMeasureSpec(0x1fffffff,
							MeasureSpec.AT_MOST), w);
			int tw = label.getMeasuredWidth();

			if (row.getChildCount() == 0) {
				layoutParams.gravity = android.view.Gravity.CENTER;
				row.addView(label, layoutParams);
				rowWidth += tw;
			} else {
				
				// With availableWidth 300, margin 12 and three 100 px labels, the second fits
				// because 100 + 12 + 100 = 212 < 300. The third does not, because 212 + 12 + 100 =
				// 324, so the row is committed and the third label starts a new row.
				if (rowWidth + margin + tw < availableWidth) {
					row.addView(label, chipParams);
					rowWidth += margin + tw;
				} else {
					addView(row, rowParams);
					rowWidth = 0;

					// Checked only when a full row is committed, so with maxLines 6 the loop stops
					// after the sixth row, dropping the pending item and all later ones; -1 never
					// matches, so every row is kept.
					if (getChildCount() == maxLines) {
						return;
					}
					// Stepping i back retries the same item as the first label of a fresh row.
					i--;
					row = null;
					continue;
				}
			}
			// Selected items other than the first are reported to the listener during layout once
			// placed, so the listener can fire without a tap.
			if (item.isSelected() && i != 0 && clickListener != null) {
				clickListener.onLabelClick(label, item);
			}
			label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int childCount = Zhaopin2LinearView.this.getChildCount();
					// cPosi counts labels across all rows in order. It matches an item only if its
					// position was set to that flat index; setData sets each position to its index.
					for (int i = 0, cPosi = 0; i < childCount; i++) {
						LinearLayout linearLayout = (LinearLayout) Zhaopin2LinearView.this
								.getChildAt(i);
						int childCount2 = linearLayout.getChildCount();
						for (int j = 0; j < childCount2; j++, cPosi++) {
							TextView textView = (TextView) linearLayout
									.getChildAt(j);
							if (item.getPosition() == cPosi) {
								textView.setTextColor(Color.rgb(255, 255, 255));
								textView.setBackgroundResource(R.drawable.v6_zhaopin_label_green);
							} else {
								textView.setTextColor(Color.parseColor("#28a000"));
							    textView.setBackgroundResource(R.drawable.v6_zhaopin_label_white);
							}
						}
					}
					if (clickListener != null) {
						clickListener.onLabelClick(v, item);
					}
				}
			});

		}

		// Adds the last, partly filled row.
		if (row != null) {
			addView(row, rowParams);
			rowWidth = 0;
		}
	}

	public void setData(String[] data) {
		int n = data.length;
		ArrayList<LabelItem2> ds = new ArrayList<LabelItem2>();
		for (int i = 0; i < n; i++) {
			// Empty entries are skipped, and positions count only the kept strings.
			if (!StringUtils.isEmptyString(data[i])) {
				LabelItem2 item = new LabelItem2();
				item.setValue(data[i]);
				item.setPosition(ds.size());
				ds.add(item);
			}
		}
		setDataArray(ds);
	}

	/**
	 * Items passed in directly keep whatever position they carry, which the tap handler compares
	 * with the flat label index.
	 */
	public void setDataArray(List<? extends LabelItem2> data) {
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

	public Zhaopin2LabelClickListener getOnClickListener() {
		return clickListener;
	}

	public void setOnClickListener(Zhaopin2LabelClickListener onClickListener) {
		this.clickListener = onClickListener;
	}

	public static class LabelItem2 implements Serializable {
		public final static int TYPE_NORMAL = 1;
		public final static int TYPE_SPECIAL = 2;

		/** 是否选中 */
		private boolean selected;
		/** 该标签在父控件中的位置 */
		private int position;
		private String value = "";
		private Object source;

		/** 属于什么类型的标签 */
		private int type = TYPE_NORMAL;

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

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

	public interface Zhaopin2LabelClickListener {
		void onLabelClick(View v, LabelItem2 item);
	}
}
