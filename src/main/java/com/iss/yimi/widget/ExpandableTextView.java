package com.iss.yimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that folds long text to a few lines and can be expanded and folded again.
 *
 * After each new text it measures the full text once; when it has more lines than the folded
 * limit it needs expanding, and while collapsed only the folded lines show. The state listener is
 * told after each such measure, with the view's Integer tag as the index (-1 without one), so a
 * list row can show or hide its own "全文" link. toggle switches state and tells the expand or
 * collapse listener.
 */
public class ExpandableTextView extends TextView {

	private static final int COLLAPSED_MAX_LINES = 6;

	public interface OnExpandListener {
		void onExpand(ExpandableTextView view);
	}

	public interface OnCollapseListener {
		void onCollapse(ExpandableTextView view);
	}

	public interface OnExpandStateChangeListener {
		void onStateChanged(boolean isNeedsExpanded, boolean isExpanded, int index);
	}

	private boolean expanded;
	private boolean needsExpand;
	// Set by every new text or state change; the next measure works out needsExpand again.
	private boolean relayout;

	private OnExpandListener expandListener;
	private OnCollapseListener collapseListener;
	private OnExpandStateChangeListener stateListener;

	public ExpandableTextView(Context context) {
		super(context);
		relayout = true;
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		relayout = true;
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		relayout = true;
	}

	public ExpandableTextView setOnExpandListener(OnExpandListener l) {
		expandListener = l;
		return this;
	}

	public ExpandableTextView setOnCollapseListener(OnCollapseListener l) {
		collapseListener = l;
		return this;
	}

	public ExpandableTextView setOnExpandStateChangeListener(OnExpandStateChangeListener l) {
		stateListener = l;
		return this;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		relayout = true;
		super.setText(text, type);
	}

	/**
	 * Sets the state without telling the expand or collapse listener, e.g. when a recycled row is
	 * given the saved state of its new position.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		relayout = true;
		requestLayout();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void toggle() {
		expanded = !expanded;
		relayout = true;
		requestLayout();
		if (expanded) {
			if (expandListener != null) {
				expandListener.onExpand(this);
			}
		} else {
			if (collapseListener != null) {
				collapseListener.onCollapse(this);
			}
		}
	}

	private int index() {
		Object tag = getTag();
		return tag instanceof Integer ? ((Integer) tag).intValue() : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!relayout || getVisibility() == GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;
		setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		needsExpand = getLineCount() > COLLAPSED_MAX_LINES;
		if (needsExpand && !expanded) {
			setMaxLines(COLLAPSED_MAX_LINES);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		if (stateListener != null) {
			stateListener.onStateChanged(needsExpand, expanded, index());
		}
	}
}
