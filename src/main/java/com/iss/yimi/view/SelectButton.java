/*
 * Lays out a row of equally weighted buttons, one per SelectItem, with 2px dividers between them,
 * and marks one as selected by giving it a different text appearance. Buttons are rebuilt from the
 * items list when data is set and again whenever the measured width changes. A click or a
 * changeItem call restyles the old and new buttons by tag and tells the ItemSelectListener;
 * changeItemNoClick restyles without telling it. Text styles come from layout attributes, falling
 * back to built-in styles.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.iss.mikejz.R;
import com.iss.yimi.AppIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择按钮组(多个按钮平均分配)
 */
public class SelectButton extends LinearLayout {
	private final int defaultStyle = R.style.select_button_default;
	private final int selectedStyle = R.style.select_button_select;
	private int margin = 1;
	private int defaultTextStyle = defaultStyle;
	private int selectedTextStyle = selectedStyle;
	private LinearLayout.LayoutParams itemParams;
	ItemSelectListener itemClickListener = null;
	ArrayList<SelectItem> items;

	/**
	 * Compared against button tags, which hold item ids, and also used as a list position, so ids
	 * and positions need to agree for lookups to find a button.
	 */
	private int selectedIndex = 0;
	private int lastWidth = 0;

	public SelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		items = new ArrayList<SelectItem>();

		// Indexes 0 and 1 of the styleable array give the normal and selected text styles; each
		// falls back to its default when not set.
		TypedArray a = context.obtainStyledAttributes(attrs, AppIds.styleable.select_button);
		defaultTextStyle = a.getResourceId(0, defaultStyle);
		selectedTextStyle = a.getResourceId(1, selectedStyle);
		a.recycle();

		initLayout();
	}

	public SelectButton(Context context) {
		super(context);

		items = new ArrayList<SelectItem>();
		initLayout();
	}

	private void initLayout() {
		// 设置线性布局的子操件从左到右排列
		setOrientation(LinearLayout.HORIZONTAL);

		// 设置按钮属性, 这里默认子项都是左右等比例分配小部件
		itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemParams.gravity = Gravity.CENTER;
		itemParams.weight = 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);

		// 没有子组件或宽度变化时, 重建整个按钮组
		if (getChildCount() == 0 || width != lastWidth) {
			lastWidth = width;
			rebuildItems();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void rebuildItems() {
		int size = items.size();
		// Children are removed first, so an empty item list leaves the group empty.
		removeAllViews();
		if (size == 0) {
			return;
		}

		for (int i = 0; i < size; i++) {
			final SelectItem item = items.get(i);
			Button btn = new Button(getContext());
			btn.setBackgroundDrawable(null);
			btn.setText(item.getItemValue());
			// The tag is the item id; every later findViewWithTag lookup searches by it.
			btn.setTag(item.getItemId());
			btn.setTextAppearance(getContext(), i == selectedIndex ? selectedTextStyle : defaultTextStyle);
			btn.setGravity(Gravity.CENTER);

			addView(btn, itemParams);
			// All buttons share this one LayoutParams object, so the 9px top margin set here
			// applies to every button in the row.
			itemParams.setMargins(0, 9, 0, 0);

			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Button) findViewWithTag(selectedIndex)).setTextAppearance(getContext(), defaultTextStyle);
					// The clicked button's tag, read back through its string form, becomes the new
					// selectedIndex.
					selectedIndex = Integer.valueOf(String.valueOf(v.getTag()));
					((Button) findViewWithTag(selectedIndex)).setTextAppearance(getContext(), selectedTextStyle);

					if (null != itemClickListener) {
						itemClickListener.onItemSelected(v, item);
					}
				}
			});

			// 除去最后一个View，在需要时添加选择按钮的分割View
			if (i < size - 1) {
				View view = new View(getContext());
				view.setBackgroundColor(getResources().getColor(R.color.v3_line));
				view.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT));
				addView(view);
			}
		}
	}

	public static class SelectItem implements Serializable {
		private int itemId;
		private String itemValue = "";

		public int getItemId() {
			return itemId;
		}

		public void setId(int id) {
			this.itemId = id;
		}

		public String getItemValue() {
			return itemValue;
		}

		public void setValue(String value) {
			this.itemValue = value;
		}
	}

	public void setData(List<SelectItem> items) {
		// Keeps the current selectedIndex and, through changeItem, also fires the listener.
		setItemsAndSelect(items, selectedIndex);
	}

	public void setItemsAndSelect(List<SelectItem> items, int selectIndex) {
		this.items.clear();
		// The given list is copied into the field's own list, so the caller's list can change
		// later without affecting the buttons.
		this.items.addAll(items);
		rebuildItems();
		// selectIndex has to be both a valid list position and an existing button tag.
		changeItem(selectIndex);
	}

	/**
	 * 改变选中的按钮
	 * 
	 * @param newIndex
	 *            新的选中按钮的id
	 */
	public void changeItem(int newIndex) {
		((Button) findViewWithTag(selectedIndex)).setTextAppearance(getContext(), defaultTextStyle);
		// Unlike changeItemNoClick, this also fires the listener with the button and item found at
		// newIndex.
		selectedIndex = newIndex;
		((Button) findViewWithTag(selectedIndex)).setTextAppearance(getContext(), selectedTextStyle);

		if (null != itemClickListener) {
			itemClickListener.onItemSelected(findViewWithTag(items.get(newIndex).getItemId()), items.get(newIndex));
		}
	}

	/**
	 * 改变选中的按钮但不触发监听
	 * 
	 * @param newIndex
	 *            新的选中按钮的id
	 */
	public void changeItemNoClick(int newIndex) {
		((Button) findViewWithTag(selectedIndex)).setTextAppearance(getContext(), defaultTextStyle);
		selectedIndex = newIndex;
		((Button) findViewWithTag(selectedIndex)).setTextAppearance(getContext(), selectedTextStyle);
	}

	/**
	 * 获取SelectButton边界值
	 */
	public int getMargin() {
		return margin;
	}

	/**
	 * 设置SelectButton边界值
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}

	public ItemSelectListener getOnClickListener() {
		return itemClickListener;
	}

	/**
	 * Takes an ItemSelectListener, so it sits beside View's own setOnClickListener; the buttons
	 * keep their own click handlers and call this listener from there.
	 */
	public void setOnClickListener(ItemSelectListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 项目点击监听器
	 */
	public interface ItemSelectListener {
		void onItemSelected(View v, SelectItem item);
	}
}
