package com.ralvarix.pager;

/**
 * Adapter that supplies an icon for each page.
 */
public interface IconPagerAdapter {
		/**
		 * Get icon representing the page at {@code index} in the adapter.
		 */
		int getIconResId(int index);

		// Number of pages in the adapter
		int getCount();
}
