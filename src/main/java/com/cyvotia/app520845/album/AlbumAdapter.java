/*
 * Feed adapter that shows each album entry as a bare ImageView thumbnail, sized from config values
 * scaled to screen density, and passes the AlbumLoadCallBack on to the base adapter.
 */
package com.cyvotia.app520845.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.album.callback.AlbumLoadCallBack;
import com.cyvotia.app520845.feed.AbstractFeedAdapter;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.ui.ViewHolder;

public class AlbumAdapter extends AbstractFeedAdapter<AlbumLoadCallBack>
{
	
	
	/**
	 * Defaults to 64 pixels before scaling; the initializer runs before the constructor body, so
	 * the scaling below starts from the config value.
	 */
	int thumbWidth = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("image.thumbnail.width", 64 );
	int thumbHeight = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("image.thumbnail.height", 64 );
	
public AlbumAdapter(Context context, AlbumLoadCallBack callback) {
		super(context, callback);
		
		float scale = SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density;
		
		// Compound assignment casts the float product back to int, truncating: 64 at density 1.5
		// gives 96, and at 0.75 gives 48.
		thumbWidth *= scale;
		thumbHeight *= scale;
		
	}
	
	@Override
	public View createView(LayoutInflater inflater) {
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new AbsListView.LayoutParams(thumbWidth, thumbHeight));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setPadding(5, 5, 5, 5);
		return iv;
	}
	
	@Override
	public void initViewHolder(View v, ViewHolder viewHolder) {

	}
	
	@Override
	public ImageView getImageView(View view) {
		// The cast holds because createView returns the ImageView itself as the item view, with no
		// wrapping layout.
		return (ImageView)view;
	}
	
	@Override
	public void updateViewHolder(View view, ViewHolder viewHolder, Entity feedEntry) {

	}
	
}
