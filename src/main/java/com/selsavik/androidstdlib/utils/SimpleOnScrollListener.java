/*
 * Implements both scroll callbacks as no-ops, so a subclass overrides only the callback it needs.
 */
package com.selsavik.androidstdlib.utils;

import android.widget.AbsListView;

public class SimpleOnScrollListener implements AbsListView.OnScrollListener{

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
