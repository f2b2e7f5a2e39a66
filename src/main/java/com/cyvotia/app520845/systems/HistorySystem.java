package com.cyvotia.app520845.systems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.UiExtra;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.feed.FeedManager;
import com.cyvotia.app520845.history.History;
import com.cyvotia.app520845.history.HistoryLocation;
import com.cyvotia.app520845.messagepostage.MessagePostageActivity;
import com.cyvotia.app520845.phonegap.PhoneGapActivity;

/**
 * Keeps the navigation history and opens the screen for each history entry.
 */
public class HistorySystem extends BaseSystem {

	private History history;

	private HistoryLocation last;

	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		history = new History();
		return true;
	}

	/**
	 * Pops the previous entry and shows it without recording it again.
	 */
	public boolean goToPrevious(BaseActivity source) {
		boolean rv = false;

		if (history != null) {
			final HistoryLocation item = history.previous();
			if (item != null) {
				last = item;
				go(source, item.url, item.section, item.view, false);
				rv = true;
			}
		}

		return rv;
	}
	
	/**
	 * Pops the top of the history stack
	 * @return whether or not the last history was popped 
	 */
	public boolean popPrevious() {
		if (history != null) {
		final HistoryLocation item = history.previous();
			if (item != null) {
				last = item;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Pops the top of the history stack if it matches the URL
	 * @param url to check against
	 * @return whether or not the last history was popped 
	 */
	public boolean popPrevious(String url) {
		if (history != null) {
			final HistoryLocation item = history.peekPrevious();
			// Pops only when the previous entry has this URL.
			if (item != null && item.url.equals(url)) {
				return popPrevious();
			}
		}
		
		return false;
	}
	
	/**
	 * Goes to the previous history but doesn't pop the top of the stack
	 * @param source Activity this was called from
	 */
	public boolean sneakPrevious(BaseActivity source) {
		boolean rv = false;

		if (history != null) {
			final HistoryLocation item = history.peekPrevious();
			if (item != null) {
				last = item;
				go(source, item.url, item.section, item.view, false);
				rv = true;
			}
		}

		return rv;
	}

	public final void go(BaseActivity source, HistoryLocation location) {
		go(source, location.url, location.section, location.view);
	}

	public final void reload(BaseActivity source, String url, String section, int view) {
		go(source, url, section, view, false);
	}

	public final void go(BaseActivity source, String url, String section, int view) {
		go(source, url, section, view, true);
	}

	private final void go(BaseActivity source, String url, String section, int view, boolean recordHistory) {

		// Record the destination in history; the message postage view and the PhoneGap activity are not recorded
		if (recordHistory && (view != ViewSystem.MESSAGE_POSTAGE && view != ViewSystem.PHONEGAP))
			last = history.add(url, section, view);

		switch (view) {

		case ViewSystem.MESSAGE_POSTAGE: {
			final Intent intentToPass = new Intent(source, MessagePostageActivity.class);
			intentToPass.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intentToPass.putExtra(UiExtra.URL, url );
			source.startActivity(intentToPass);
			break;
		}
		
		case ViewSystem.PHONEGAP: {
			final Intent i = new Intent(source, PhoneGapActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			Bundle bundle = new Bundle();
			bundle.putString("section", section);
			i.putExtras(bundle);
			source.startActivity(i);
			break;
		}
		// The recordHistory flag is passed on to the feed loader as well.
		case R.id.feedview:
			FeedManager.getInstance().loadFeed(source, url, section, recordHistory);
			break;

		case R.id.albumview:
			FeedManager.getInstance().loadAlbum(source, url, section, recordHistory);
			break;

		// Any other value is taken as a view ID for the view system to show.
		default:
			SystemManager.getInstance().getViewSystem().showView(view);
			break;
		}

	}

	public final HistoryLocation getLast() {
		return last;
	}

}
