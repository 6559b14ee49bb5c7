package com.iss.yimi.module.life.widget.pageIndicator;

/**
 * Pager adapter that can name an icon for each page, for an indicator drawing icons instead of
 * dots.
 */
public interface IconPagerAdapter {
	/**
	 * Drawable resource id of the icon for the page at index, or 0 for none.
	 */
	int getIconResId(int index);
}
