package com.iss.yimi.widget.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * XListView whose section rows stay pinned at the top. A row is a section when the adapter
 * implements PinnedSectionListAdapter and says its view type is pinned. The section above the
 * first visible row is drawn over the top of the list, pushed up by the next section as it
 * arrives; a tap on the pinned copy clicks that section row.
 */
public class PinnedSectionListView extends XListView {

	/**
	 * Adapter side of the pinned sections.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		/**
		 * True when rows of this view type are section rows to pin.
		 */
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter pinnedAdapter;

	// The pinned copy, the list position it shows, and how far the next section pushes it up.
	private View pinnedView;
	private int pinnedPosition = -1;
	private int pinnedOffset = 0;
	private boolean touchOnPinned = false;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedView = null;
			pinnedPosition = -1;
			post(new Runnable() {
				@Override
				public void run() {
					updatePinnedSection();
				}
			});
		}

		@Override
		public void onInvalidated() {
			pinnedView = null;
			pinnedPosition = -1;
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (pinnedAdapter != null) {
			pinnedAdapter.unregisterDataSetObserver(dataObserver);
		}
		pinnedAdapter = adapter instanceof PinnedSectionListAdapter
				? (PinnedSectionListAdapter) adapter : null;
		if (pinnedAdapter != null) {
			pinnedAdapter.registerDataSetObserver(dataObserver);
		}
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	/**
	 * position counts header views, as list positions do; headers and footers are never pinned.
	 */
	private boolean isPinnedPosition(int position) {
		ListAdapter wrapped = getAdapter();
		if (pinnedAdapter == null || wrapped == null || position < 0
				|| position >= wrapped.getCount()) {
			return false;
		}
		int adapterPosition = position - getHeaderViewsCount();
		if (adapterPosition < 0 || adapterPosition >= pinnedAdapter.getCount()) {
			return false;
		}
		return pinnedAdapter.isItemViewTypePinned(pinnedAdapter.getItemViewType(adapterPosition));
	}

	void updatePinnedSection() {
		if (pinnedAdapter == null || getChildCount() == 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		int first = getFirstVisiblePosition();
		int section = -1;
		for (int p = first; p >= 0; p--) {
			if (isPinnedPosition(p)) {
				section = p;
				break;
			}
		}
		// A section row that is itself first and fully shown needs no copy.
		if (section == -1 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			pinnedView = null;
			pinnedPosition = -1;
			invalidate();
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			View convert = pinnedView;
			int adapterPosition = section - getHeaderViewsCount();
			if (convert != null && pinnedPosition >= 0) {
				int oldType = pinnedAdapter.getItemViewType(pinnedPosition - getHeaderViewsCount());
				if (oldType != pinnedAdapter.getItemViewType(adapterPosition)) {
					convert = null;
				}
			}
			View view = pinnedAdapter.getView(adapterPosition, convert, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			int heightSpec;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null && lp.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			pinnedView = view;
			pinnedPosition = section;
		}
		// The next visible section pushes the copy up as it reaches it.
		pinnedOffset = 0;
		int pinnedHeight = pinnedView.getHeight();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			int position = first + i;
			if (position > section && isPinnedPosition(position)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < pinnedHeight) {
					pinnedOffset = top - pinnedHeight;
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
		updatePinnedSection();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			pinnedView = null;
			pinnedPosition = -1;
		}
		updatePinnedSection();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}

	private boolean isOnPinned(MotionEvent ev) {
		if (pinnedView == null) {
			return false;
		}
		float top = getPaddingTop() + pinnedOffset;
		return ev.getY() >= top && ev.getY() < top + pinnedView.getHeight()
				&& ev.getX() >= getPaddingLeft()
				&& ev.getX() < getPaddingLeft() + pinnedView.getWidth();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			touchOnPinned = isOnPinned(ev);
		}
		if (touchOnPinned) {
			if (action == MotionEvent.ACTION_UP) {
				touchOnPinned = false;
				if (isOnPinned(ev) && pinnedView != null) {
					int position = pinnedPosition;
					performItemClick(pinnedView, position, getAdapter().getItemId(position));
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				touchOnPinned = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
