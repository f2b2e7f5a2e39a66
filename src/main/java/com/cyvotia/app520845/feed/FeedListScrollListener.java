package com.cyvotia.app520845.feed;

import android.widget.AbsListView;

/**
 * Holds back adapter reloads while the list scrolls, and carries out a reload that was asked
 * for meanwhile once scrolling stops.
 */
public class FeedListScrollListener implements AbsListView.OnScrollListener {

	private AbstractFeedAdapter<?> adapter;

	public FeedListScrollListener(AbstractFeedAdapter<?> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Any other state, touch scroll or fling, holds reloads back.
			adapter.setCanReload(true);
			if (adapter.isPendingReload()) {
				// The flag is cleared before notifying, so this reload is not carried out twice.
				adapter.clearReloadPending();
				adapter.notifyDataSetChanged();
			}
		} else {
			adapter.setCanReload(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
