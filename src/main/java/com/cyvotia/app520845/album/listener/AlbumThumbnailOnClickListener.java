/*
 * Opens AlbumImageActivity for a tapped album thumbnail, passing the entry's feed URL, image URL
 * and title as intent extras.
 */
package com.cyvotia.app520845.album.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvotia.app520845.activity.AlbumImageActivity;
import com.cyvotia.app520845.album.AlbumAdapter;
import com.cyvotia.app520845.feed.components.Entity;

public class AlbumThumbnailOnClickListener implements AdapterView.OnItemClickListener
{
	private Context context;
	
	public AlbumThumbnailOnClickListener(Context context)
	{
		this.context = context;
	}
	
	
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) 
	{
		// Assumes the grid is backed directly by an AlbumAdapter and that position indexes its
		// entry list, with no header rows.
		AlbumAdapter adapter = (AlbumAdapter)parent.getAdapter();
		Entity feedEntry = adapter.getEntries().get(position);

		Intent intent = new Intent(context, AlbumImageActivity.class);
		// Any reader of these extras must use the keys feed_url, url and caption.
		intent.putExtra("feed_url", feedEntry.getUrl());
		intent.putExtra("url", feedEntry.getImageUrl());
		intent.putExtra("caption", feedEntry.getTitle());
		context.startActivity(intent);
	}
}
