/*
 * A horizontal scroller that snaps to whole pages, where the pages are the children of its single
 * child container. Each measure pass records the left edge of every page that has been laid out.
 * The touch handler turns a finished drag into a smooth scroll to the previous, next or same
 * page's offset. currentPage indexes those offsets and is also moved by the public paging methods.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class SyncHorizontalScrollView extends HorizontalScrollView {

	private int pageCount = 0;
	private ViewGroup container = null;
	private int touchDownX = 0;
	private int currentPage = 0;
	private ArrayList<Integer> pageOffsets = new ArrayList<Integer>();

	public SyncHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measurePages();
	}

	public void measurePages() {
		// Left positions come from the last layout pass, and children with zero width are left
		// out.
		container = (ViewGroup) this.getChildAt(0);
		this.pageOffsets.clear();
		if (container != null) {
			pageCount = container.getChildCount();
			for (int i = 0; i < pageCount; i++) {
				if (container.getChildAt(i).getWidth() > 0) {
					this.pageOffsets.add(container.getChildAt(i).getLeft());
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) ev.getX();
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag changes page only past a quarter of the view width; on an 800 px view the
			// finger must travel over 200 px, otherwise the view snaps back.
			if (Math.abs(ev.getX() - touchDownX) > getWidth() / 4) {
				// A positive distance means the finger moved right, which brings in the previous
				// page.
				if (ev.getX() - touchDownX > 0) {
					goToPreviousPage();
				} else {
					goToNextPage();
				}
			} else {
				scrollToCurrentPage();
			}
			// Consuming up and cancel replaces the normal fling with the snap.
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void scrollToCurrentPage() {
		smoothScrollTo(this.pageOffsets.get(this.currentPage), 0);
	}

	private void goToNextPage() {
		if (this.currentPage < this.pageCount - 1) {
			this.currentPage++;
			smoothScrollTo(this.pageOffsets.get(this.currentPage), 0);
		}
	}

	private void goToPreviousPage() {
		if (this.currentPage > 0) {
			this.currentPage--;
			smoothScrollTo(this.pageOffsets.get(this.currentPage), 0);
		}
	}

	public void nextPage() {
		goToNextPage();
	}

	public void previousPage() {
		goToPreviousPage();
	}

	public boolean selectPage(int index) {
		if (0 <= index && index < pageCount) {
			smoothScrollTo(this.pageOffsets.get(index), 0);
			currentPage = index;
			return true;
		}
		return false;
	}

	public int getCurrentPage() {
		return this.currentPage;
	}
}
