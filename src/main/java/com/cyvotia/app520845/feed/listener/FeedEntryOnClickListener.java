/*
 * Opens a web view screen when a feed row is tapped, passing the adapter's feed URL plus the
 * tapped entry's URL and title as intent extras.
 */
package com.cyvotia.app520845.feed.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvotia.app520845.activity.WebViewActivity;
import com.cyvotia.app520845.feed.FeedAdapter;
import com.cyvotia.app520845.feed.components.Entity;

public class FeedEntryOnClickListener implements AdapterView.OnItemClickListener {
	private Context context;

	public FeedEntryOnClickListener(Context context) {
		this.context = context;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Assumes the list is backed by a FeedAdapter; any other adapter makes this cast throw.
		FeedAdapter adapter = (FeedAdapter) parent.getAdapter();

		final Intent intent = new Intent(this.context, WebViewActivity.class);

		intent.putExtra("url", adapter.getUrl());
		// The tapped position indexes the feed list directly, so that list must match the
		// adapter's rows.
		final Entity feedEntry = adapter.getFeed().get(position);

		// A null entry still opens the screen, only without the entry_url and caption extras.
		if (feedEntry != null) {
			intent.putExtra("entry_url", feedEntry.getUrl());
			intent.putExtra("caption", feedEntry.getTitle());
		}

		this.context.startActivity(intent);
	}
}
