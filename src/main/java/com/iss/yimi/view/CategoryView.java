package com.iss.yimi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Row of filter tabs sharing the width equally. Each tab is a clickable view whose id is its
 * item's id and which holds a TextView with id R.id.category_txt showing the item's value and a
 * down arrow, so screens can find a tab with findViewById(id). changeCategoryBg highlights one tab
 * (its text turns green); -1 highlights none.
 */
public class CategoryView extends LinearLayout {

	public static class CategoryItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String value = "";

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public interface OnCategoryClickListener {
		void onItemClick(View v, CategoryItem item);
	}

	private final ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
	private OnCategoryClickListener clickListener = null;

	public CategoryView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Replaces the tabs; labels, arrows and highlight all start fresh.
	 */
	public void setData(ArrayList<CategoryItem> data) {
		items.clear();
		items.addAll(data);
		removeAllViews();
		Drawable arrowDown = getResources().getDrawable(R.drawable.v3_arrow_down);
		if (arrowDown != null) {
			arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
		}
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);
		for (final CategoryItem item : items) {
			final FrameLayout tab = new FrameLayout(getContext());
			tab.setId(item.getId());
			tab.setClickable(true);
			tab.setPadding(0, padding, 0, padding);

			TextView text = new TextView(getContext());
			text.setId(R.id.category_txt);
			text.setText(item.getValue());
			text.setSingleLine(true);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			text.setTextColor(getResources().getColor(R.color.v3_black));
			text.setCompoundDrawablePadding((int) (4 * density));
			text.setCompoundDrawables(null, null, arrowDown, null);
			tab.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onItemClick(tab, item);
					}
				}
			});
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			addView(tab, params);
		}
	}

	/**
	 * Highlights the tab with this item id and clears the others.
	 */
	public void changeCategoryBg(int id) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = getChildAt(i);
			TextView text = (TextView) tab.findViewById(R.id.category_txt);
			if (text != null) {
				text.setTextColor(getResources().getColor(
						tab.getId() == id ? R.color.v3_green : R.color.v3_black));
			}
		}
	}

	/**
	 * Overloads View.setOnClickListener: sets the listener for tab clicks.
	 */
	public void setOnClickListener(OnCategoryClickListener l) {
		clickListener = l;
	}
}
