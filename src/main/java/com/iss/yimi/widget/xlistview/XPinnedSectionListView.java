package com.iss.yimi.widget.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.iss.yimi.widget.scrollview.HoveringScrollview;

/**
 * PinnedSectionListView that can also pin one of its own header views.
 *
 * setCurrentHeader names the header to pin. setCurrentHeaderScrollX gives the list scroll at which
 * the bottom of that header reaches the pin line, and setCurrentHeaderFloatX the distance of the
 * pin line from the top of the list. Once the list has scrolled past the point where the header's
 * top meets the pin line, the header is drawn there and taps on it click its own views. Until the
 * scroll offset is given (0), nothing is pinned. The total scroll distance is also reported to the
 * listener set with onScrollListener.
 */
public class XPinnedSectionListView extends PinnedSectionListView {

	/**
	 * Refresh and load-more callbacks, plus optional hooks for a cancelled pull, scrolling coming to
	 * rest, and coming to rest at the end of the list.
	 */
	public static abstract class PinnedRefreshListener implements XListView.IXListViewListener {
		public void onPullCancel() {
		}

		public void onIdle() {
		}

		public void onScrollEnd() {
		}
	}

	private View currentHeader;
	private int currentHeaderScrollX = 0;
	private int currentHeaderFloatX = 0;
	private boolean headerPinned = false;

	private HoveringScrollview.OnScrollListener scrollCallback;
	// Heights of rows seen so far by list position, used to add up the scroll distance.
	private final SparseIntArray rowHeights = new SparseIntArray();

	private boolean touchOnHeader = false;
	private float touchDownX;
	private float touchDownY;

	public XPinnedSectionListView(Context context) {
		super(context);
	}

	public XPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XPinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCurrentHeader(View header) {
		currentHeader = header;
		updateHeaderPin();
	}

	public void setCurrentHeaderScrollX(int scroll) {
		currentHeaderScrollX = scroll;
		updateHeaderPin();
	}

	public void setCurrentHeaderFloatX(int offset) {
		currentHeaderFloatX = offset;
		updateHeaderPin();
	}

	public void onScrollListener(HoveringScrollview.OnScrollListener l) {
		scrollCallback = l;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Scroll distance from the top of the list: the recorded heights of the rows above the first
	 * visible one, plus how far that row is scrolled out.
	 */
	private int computeScrollY() {
		int count = getChildCount();
		if (count == 0) {
			return 0;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < count; i++) {
			rowHeights.put(first + i, getChildAt(i).getHeight());
		}
		int total = 0;
		for (int p = 0; p < first; p++) {
			total += rowHeights.get(p, 0);
		}
		return total + getPaddingTop() - getChildAt(0).getTop();
	}

	private void updateHeaderPin() {
		boolean pin = false;
		int scrollY = computeScrollY();
		if (currentHeader != null && currentHeaderScrollX > 0 && currentHeader.getHeight() > 0) {
			pin = scrollY > currentHeaderScrollX - currentHeader.getHeight();
		}
		if (pin != headerPinned) {
			headerPinned = pin;
			invalidate();
		} else if (pin) {
			invalidate();
		}
		if (scrollCallback != null) {
			scrollCallback.onScroll(scrollY);
		}
	}

	@Override
	protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
		updateHeaderPin();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerPinned && currentHeader != null) {
			canvas.save();
			canvas.translate(currentHeader.getLeft(), currentHeaderFloatX);
			canvas.clipRect(0, 0, currentHeader.getWidth(), currentHeader.getHeight());
			currentHeader.draw(canvas);
			canvas.restore();
		}
	}

	private boolean isOnHeader(float x, float y) {
		return headerPinned && currentHeader != null && y >= currentHeaderFloatX
				&& y < currentHeaderFloatX + currentHeader.getHeight()
				&& x >= currentHeader.getLeft() && x < currentHeader.getLeft() + currentHeader.getWidth();
	}

	/**
	 * The deepest visible clickable view under (x, y), in the coordinates of view.
	 */
	private View findClickable(View view, float x, float y) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
						&& y < child.getBottom()) {
					View found = findClickable(child, x - child.getLeft(), y - child.getTop());
					if (found != null) {
						return found;
					}
				}
			}
		}
		return view.isClickable() && view.isEnabled() ? view : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			touchOnHeader = isOnHeader(ev.getX(), ev.getY());
			touchDownX = ev.getX();
			touchDownY = ev.getY();
		}
		if (touchOnHeader) {
			if (action == MotionEvent.ACTION_UP) {
				touchOnHeader = false;
				// A tap, not a drag, clicks the view under the finger in the pinned header.
				if (Math.abs(ev.getX() - touchDownX) < touchSlop
						&& Math.abs(ev.getY() - touchDownY) < touchSlop
						&& isOnHeader(ev.getX(), ev.getY())) {
					View target = findClickable(currentHeader, ev.getX() - currentHeader.getLeft(),
							ev.getY() - currentHeaderFloatX);
					if (target != null) {
						target.performClick();
					}
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				touchOnHeader = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private PinnedRefreshListener pinnedListener() {
		return listViewListener instanceof PinnedRefreshListener
				? (PinnedRefreshListener) listViewListener : null;
	}

	@Override
	protected void onPullCancel() {
		super.onPullCancel();
		if (pinnedListener() != null) {
			pinnedListener().onPullCancel();
		}
	}

	@Override
	protected void onScrollIdle() {
		super.onScrollIdle();
		if (pinnedListener() != null) {
			pinnedListener().onIdle();
		}
	}

	@Override
	protected void onScrolledToEnd() {
		super.onScrolledToEnd();
		if (pinnedListener() != null) {
			pinnedListener().onScrollEnd();
		}
	}
}
