package com.iss.yimi.widget.scrollview;

/**
 * Told of every scroll position change of an ObservableScrollView.
 */
public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
