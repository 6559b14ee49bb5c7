package com.iss.yimi.widget.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 *
 * The header is the first header view of the list, so list positions count it: with no other
 * header, position 1 is adapter item 0. Dragging down at the top opens it; released past its
 * content height it starts refreshing and calls onRefresh. The footer is added on the first
 * setAdapter; a click on it, a scroll that stops at the end of the list, or a pull up at the end
 * calls onLoadMore. stopRefresh and stopLoadMore put them back to normal.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Refresh and load-more callbacks.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Same callbacks as IXListViewListener, under the name most screens use.
	 */
	public interface XListViewListener extends IXListViewListener {
	}

	private static final String HEADER_NORMAL = "下拉刷新";
	private static final String HEADER_READY = "松开刷新";
	private static final String HEADER_REFRESHING = "正在刷新...";
	private static final String HEADER_TIME = "最后更新：";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_READY = "松开加载更多";
	private static final String FOOTER_LOADING = "正在加载...";

	// A drag moves the header by the finger distance divided by this.
	private static final float PULL_RATIO = 1.8f;

	protected IXListViewListener listViewListener;
	private AbsListView.OnScrollListener userScrollListener;

	private LinearLayout headerView;
	private TextView headerText;
	private int headerContentHeight;
	private String refreshTime = null;

	private LinearLayout footerView;
	private TextView footerText;
	private boolean footerAdded = false;

	private boolean enablePullRefresh = true;
	protected boolean refreshing = false;
	private boolean enablePullLoad = false;
	protected boolean loadingMore = false;

	private float lastY = -1;
	private float downY = -1;
	private int pullLoadDistance;
	protected int touchSlop;
	// This touch has become a pull on the header; the header's height in it, with the part under a
	// pixel kept for the next move.
	private boolean pulling = false;
	private float pullHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);
		pullLoadDistance = (int) (50 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.BOTTOM);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(Color.rgb(153, 153, 153));
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		headerText.setPadding(padding, padding, padding, padding);
		headerView.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		setHeaderHeight(0);
		updateHeaderText(HEADER_NORMAL);
		// The refresh threshold is the natural height of the header text (two lines once a time is
		// set), and at least 60dp.
		headerText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerContentHeight = Math.max(headerText.getMeasuredHeight(), (int) (60 * density));
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.rgb(153, 153, 153));
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setText(FOOTER_NORMAL);
		footerView.addView(footerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerText.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after any footer the screen added before its adapter.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		userScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		listViewListener = l;
	}

	/**
	 * Turns pull-to-refresh on or off. While off, dragging at the top does nothing.
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	/**
	 * Turns load-more on or off. While off, the footer is hidden and nothing calls onLoadMore.
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			loadingMore = false;
			footerText.setText(FOOTER_NORMAL);
			footerText.setVisibility(View.VISIBLE);
		} else {
			footerText.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the header in its refreshing state without calling onRefresh; the screen loads by
	 * itself and ends it with stopRefresh.
	 */
	public void startRefresh() {
		refreshing = true;
		updateHeaderText(HEADER_REFRESHING);
		setHeaderHeight(headerContentHeight);
	}

	/**
	 * Same as startRefresh.
	 */
	public void showRefresh() {
		startRefresh();
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
		}
		updateHeaderText(HEADER_NORMAL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
		}
		footerText.setText(FOOTER_NORMAL);
	}

	/**
	 * Shown in the header under the pull prompt.
	 */
	public void setRefreshTime(String time) {
		refreshTime = time;
		updateHeaderText(refreshing ? HEADER_REFRESHING : HEADER_NORMAL);
		headerText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerContentHeight = Math.max(headerText.getMeasuredHeight(),
				(int) (60 * getResources().getDisplayMetrics().density));
	}

	protected void startLoadMore() {
		if (!enablePullLoad || loadingMore || refreshing) {
			return;
		}
		loadingMore = true;
		footerText.setText(FOOTER_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	private void updateHeaderText(String state) {
		if (refreshTime != null) {
			headerText.setText(state + "\n" + HEADER_TIME + refreshTime);
		} else {
			headerText.setText(state);
		}
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		// A list measures a row of height 0 at its natural height, so the text goes at rest.
		headerText.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			headerView.setLayoutParams(lp);
		}
	}

	private boolean atEnd() {
		return getAdapter() != null && getCount() > 0
				&& getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				downY = lastY;
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				if (lastY == -1) {
					lastY = ev.getRawY();
					downY = lastY;
				}
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (!pulling && enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
						&& deltaY > 0 && lastY - downY > touchSlop) {
					// A pull is no tap: the list drops the touch as it does when a finger scrolls.
					pulling = true;
					pullHeight = getHeaderHeight();
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (pulling && !refreshing) {
					pullHeight = Math.max(0, pullHeight + deltaY / PULL_RATIO);
					setHeaderHeight((int) pullHeight);
					updateHeaderText(getHeaderHeight() > headerContentHeight ? HEADER_READY
							: HEADER_NORMAL);
					return true;
				}
				if (enablePullLoad && !loadingMore && atEnd()) {
					footerText.setText(downY - lastY > pullLoadDistance ? FOOTER_READY
							: FOOTER_NORMAL);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				float up = ev.getRawY();
				boolean wasDragging = lastY != -1;
				lastY = -1;
				pulling = false;
				if (enablePullRefresh && !refreshing && getHeaderHeight() > 0) {
					if (getHeaderHeight() > headerContentHeight
							&& ev.getAction() == MotionEvent.ACTION_UP) {
						refreshing = true;
						updateHeaderText(HEADER_REFRESHING);
						setHeaderHeight(headerContentHeight);
						if (listViewListener != null) {
							listViewListener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
						updateHeaderText(HEADER_NORMAL);
						onPullCancel();
					}
				} else if (wasDragging && enablePullLoad && !loadingMore && atEnd()) {
					if (downY - up > pullLoadDistance && ev.getAction() == MotionEvent.ACTION_UP) {
						startLoadMore();
					} else {
						footerText.setText(FOOTER_NORMAL);
					}
				}
				downY = -1;
				break;
			}
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			onScrollIdle();
			if (atEnd()) {
				onScrolledToEnd();
				startLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * Called when a pull on the header is released before it reaches the refresh height.
	 */
	protected void onPullCancel() {
	}

	/**
	 * Called whenever scrolling comes to rest.
	 */
	protected void onScrollIdle() {
	}

	/**
	 * Called when scrolling comes to rest with the last row visible.
	 */
	protected void onScrolledToEnd() {
	}

	/**
	 * Called on every scroll step, after the screen's own scroll listener.
	 */
	protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
