/*
 * Drives FeedListScrollListener and FeedListRefreshHandler against one FeedAdapter and counts
 * reloads through a registered DataSetObserver. Touch scrolling and flinging both clear the
 * adapter's can-reload flag. While the flag is clear, refresh messages only set a pending flag.
 * The return to idle then runs a single reload and clears the pending flag. Once idle, a refresh
 * message reloads at once.
 */
package com.cyvotia.app520845.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.os.Message;
import android.widget.AbsListView;

import com.cyvotia.app520845.feed.handler.FeedListRefreshHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed list reloads only when it is not scrolling; a reload asked for meanwhile waits. */
@RunWith(RobolectricTestRunner.class)
public class FeedListScrollListenerTest
{
	private FeedAdapter adapter;
	private FeedListScrollListener listener;
	private FeedListRefreshHandler refresh;
	/**
	 * Number of onChanged calls, which is one per reload.
	 */
	private int reloads;

	@Before
	public void setUp()
	{
		adapter = new FeedAdapter(RuntimeEnvironment.getApplication(), null);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloads++;
			}
		});
		listener = new FeedListScrollListener(adapter);
		refresh = new FeedListRefreshHandler(adapter);
	}

	@Test
	public void reloadAskedForWhileScrollingRunsOnceWhenScrollingStops()
	{
		listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		refresh.handleMessage(null, new Message());
		// Two refresh requests during a scroll collapse into one pending reload; the count stays
		// 0.
		refresh.handleMessage(null, new Message());
		assertEquals(0, reloads);
		assertTrue(adapter.isPendingReload());

		listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, reloads);
		assertFalse(adapter.isPendingReload());

		// A second idle with nothing pending must not reload again.
		listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, reloads);
		// While idle, a refresh reloads immediately, raising the count to 2.
		refresh.handleMessage(null, new Message());
		assertEquals(2, reloads);
	}

	@Test
	public void flingAlsoHoldsReloadsBack()
	{
		listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertFalse(adapter.isCanReload());
		refresh.handleMessage(null, new Message());
		assertEquals(0, reloads);

		listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Leaving the fling restores the flag and runs the one reload held back.
		assertTrue(adapter.isCanReload());
		assertEquals(1, reloads);
	}
}
