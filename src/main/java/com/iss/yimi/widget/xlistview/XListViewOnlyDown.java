package com.iss.yimi.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView that only loads downward: pull-to-refresh is off from the start, so the list grows
 * only through the load-more footer (its click, a scroll that stops at the end, or a pull up).
 */
public class XListViewOnlyDown extends XListView {

	/**
	 * Same callbacks as XListView.IXListViewListener; onRefresh is never called from a pull here.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public XListViewOnlyDown(Context context) {
		super(context);
		setPullRefreshEnable(false);
	}

	public XListViewOnlyDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(false);
	}

	public XListViewOnlyDown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPullRefreshEnable(false);
	}
}
