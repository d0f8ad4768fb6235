package com.nortevo.ufonerbt;

import android.widget.AbsListView;

/**
 * Asks for the next page once each time the end of a list that has grown comes into view
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private int currentPage = 1;
	private int previousTotalItemCount = 0;
	private boolean loading = true;
	private Object adapter;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// a list given a new adapter counts its pages afresh
		if (view.getAdapter() != adapter) {
			adapter = view.getAdapter();
			previousTotalItemCount = 0;
			loading = true;
		}
		// a page is loading until the list grows
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
		}
		if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			currentPage++;
			onLoadMore(currentPage, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
