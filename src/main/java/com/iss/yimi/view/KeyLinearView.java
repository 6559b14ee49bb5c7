/*
 * Shows a list of text items as wrapping rows inside this vertical LinearLayout, each row a
 * horizontal LinearLayout of TextViews with a background drawable. setData and setDataArray store
 * KeyItems and call layoutItems, which rebuilds every row against availableWidth. onMeasure
 * updates that width and rebuilds when it changes. Taps pass the view and its KeyItem to the
 * KeyItemClickListener.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Color;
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

public class KeyLinearView extends LinearLayout {
	private LinearLayout.LayoutParams rowParams = null;
	private LinearLayout.LayoutParams itemParams = null;

	/**
	 * Stays at 800 px until a measure reports a positive, different width, which replaces it and
	 * triggers a rebuild.
	 */
	private int availableWidth = 800;

	private int rowWidth = 0;

	/**
	 * Held as a field, but both exits of layoutItems leave it null, so every call starts with a
	 * fresh row.
	 */
	private LinearLayout currentRow = null;

	private int margin = 6;
	private int padding = 3;

	private float textSize = 15;

	/**
	 * Integer.MAX_VALUE, so by default the rows are never limited.
	 */
	private int maxLines = 0x7FFFFFFF;

	KeyItemClickListener listener = null;

	ArrayList<KeyItem> items = new ArrayList<KeyLinearView.KeyItem>();

	public KeyLinearView(Context context) {
		super(context);
		init();
	}

	public KeyLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);

		final float scale = getResources().getDisplayMetrics().density;
		// The dp defaults become pixels once here; values set later through the setters are taken
		// as pixels.
		margin = (int) (margin * scale);
		padding = (int) (scale * padding);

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
		// Unlike the other views, the padding of this view is not subtracted, so rows may use the
		// full measured width. Rows built before for another width are built again for this one.
		if (getMeasuredWidth() > 0 && getMeasuredWidth() != availableWidth) {
			availableWidth = getMeasuredWidth();
			layoutItems();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void layoutItems() {
		final int len = items.size();
		this.removeAllViews();
		LinearLayout.LayoutParams itemTempParms = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < len; i++) {
			if (currentRow == null) {
				currentRow = new LinearLayout(getContext());
			}
			final KeyItem item = items.get(i);
			TextView textView = new TextView(getContext());
			textView.setPadding(padding, padding, padding, padding);
			textView.setText(item.getValue());
			textView.setTextSize(textSize);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextColor(Color.rgb(255, 91, 87));
			textView.setBackgroundResource(R.drawable.btn_bg_with_red_line);
			textView.setGravity(Gravity.CENTER);

			// Width is the paint's text width plus left and right padding, taken without measuring
			// the TextView, and it is truncated at each use: 57.8 px of text with padding 6 counts
			// as 69.
			float textWidth = textView.getPaint().measureText(
					textView.getText().toString())
					+ (2 * padding);
			// first
			if (currentRow.getChildCount() == 0) {
				// A row's first item always goes in, even if it is wider than availableWidth, so a
				// retried item never fails twice.
				itemTempParms.gravity = Gravity.CENTER;
				currentRow.addView(textView, itemTempParms);
				rowWidth = rowWidth + (int) textWidth;
			} else if ((rowWidth + margin + (int) textWidth < availableWidth)) {
				currentRow.addView(textView, itemParams);
				// With availableWidth 320, margin 12 and items 150 wide, the row grows to 150,
				// then 312; a third item would give 474, so the next branch closes the row.
				rowWidth = rowWidth + margin + (int) textWidth;
			} else {
				addView(currentRow, rowParams);
				currentRow = null;
				rowWidth = 0;
				// Once maxLines rows exist, the remaining items are dropped; currentRow and
				// rowWidth are already reset.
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
		// Adds the last, partly filled row and resets the row state.
		if (currentRow != null) {
			addView(currentRow, rowParams);
			currentRow = null;
			rowWidth = 0;
		}
	}

	public void setData(String[] values) {
		int len = values.length;
		ArrayList<KeyItem> tempItems = new ArrayList<KeyItem>();
		for (int i = 0; i < len; i++) {
			// Entries that StringUtils.isEmptyString rejects are skipped, leaving no gap.
			if (!StringUtils.isEmptyString(values[i])) {
				KeyItem item = new KeyItem();
				item.setValue(values[i]);
				tempItems.add(item);
			}
		}
		setDataArray(tempItems);
	}

	public void setDataArray(ArrayList<? extends KeyItem> hs) {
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
		// Single-argument overload of View.setPadding; it is used for item padding and widths on
		// the next layoutItems, not for the row topMargin.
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

	public static class KeyItem implements Serializable {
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

	public KeyItemClickListener getOnClickListener() {
		return listener;
	}

	public void setOnClickListener(KeyItemClickListener listener) {
		this.listener = listener;
	}

	public interface KeyItemClickListener {
		public void onItemClick(View view, KeyItem item);
	}
}
