/*
 * Concrete feed adapter that inflates feed_entry rows and fills them from an Entity.
 * initViewHolder runs once per newly inflated row, caching its child views and giving the text its
 * theme colours. updateViewHolder runs on every bind, toggling the media and location icons and
 * setting title, summary, author and date. Each child view is null-checked, so a layout lacking
 * one of them still binds.
 */
package com.cyvotia.app520845.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.image.callback.ThumbnailLoadCallBack;
import com.cyvotia.app520845.ui.ViewHolder;
import com.cyvotia.app520845.util.DateUtils;
import com.cyvotia.app520845.util.StringUtils;

public class FeedAdapter extends AbstractFeedAdapter<ThumbnailLoadCallBack> {
	

	public FeedAdapter(Context context, ThumbnailLoadCallBack callback) {
		super(context,callback);
		
	}
	
	public View createView(LayoutInflater inflater){
		// No parent is passed, so the row is not attached here; the list attaches it when getView
		// returns it.
		return inflater.inflate(R.layout.feed_entry, null); //feed entry
	}

	public void initViewHolder(View view, ViewHolder vh){
		vh.row = (ViewGroup) view.findViewById(R.id.list_row);
		vh.title = (TextView) view.findViewById(R.id.entryTitle);
		vh.summary = (TextView) view.findViewById(R.id.entryDescription);
		vh.authorName = (TextView) view.findViewById(R.id.authorName);
		vh.pubDate = (TextView) view.findViewById(R.id.pubDate);
		vh.audioIcon = (ImageView) view.findViewById(R.id.entryAudioIcon);
		vh.geoIcon = (ImageView) view.findViewById(R.id.entryGeoIcon);
		vh.movieIcon = (ImageView) view.findViewById(R.id.entryMovieIcon);
		if(vh.summary != null) vh.summary.setTextColor(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionColor());
		if(vh.title != null) vh.title.setTextColor(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColor());
		if(vh.pubDate != null) vh.pubDate.setTextColor(context.getResources().getColor(R.color.lightgray));
	}
	
	/**
	 * Every optional view has its visibility set both ways, because a recycled row keeps whatever
	 * the previous entry left visible.
	 */
	public void updateViewHolder(View view, ViewHolder vh, Entity entry){
		
		final String audioUrl = entry.getPlayableAudioUrl();
		final String movieUrl = entry.getPlayableVideoUrl();
		final String geoPoint = entry.getGeoPointLat();
		AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
		
		if(vh.movieIcon != null)
		{
			if(!StringUtils.isNull(movieUrl)) vh.movieIcon.setVisibility(View.VISIBLE);
			else vh.movieIcon.setVisibility(View.GONE);
		}
		
		if(vh.audioIcon != null)
		{
			if(!StringUtils.isNull(audioUrl)) vh.audioIcon.setVisibility(View.VISIBLE);
			else vh.audioIcon.setVisibility(View.GONE);
		}
		
		if(vh.geoIcon != null)
		{
			// Only the latitude is checked to decide whether the entry has a location.
			if(!StringUtils.isNull(geoPoint)) vh.geoIcon.setVisibility(View.VISIBLE);
			else vh.geoIcon.setVisibility(View.GONE);
		}
		
		if(vh.title != null){
			vh.title.setText(entry.getTitle());
			// Colours are read from the current theme on each bind, so they follow the theme even
			// for rows set up earlier.
			vh.title.setTextColor(config.getTheme().getDescriptionTitleColor());
		}
		
		if (vh.summary != null){
			vh.summary.setText(entry.getSummary());
			vh.summary.setTextColor(config.getTheme().getDescriptionColor());
		}
		
		if (vh.authorName != null)
		{
			//only show the text box if there's text to go in it
			if(!StringUtils.isNull(entry.getAuthorName()))
			{
				vh.authorName.setVisibility(View.VISIBLE);
				vh.authorName.setTextColor(config.getTheme().getDescriptionTitleColor());
				vh.authorName.setText(entry.getAuthorName());
			}
			else vh.authorName.setVisibility(View.GONE);
		}
		
		if (vh.pubDate != null){
			// A null date hides the field; otherwise it is formatted with the shared feed entry
			// formatter.
			if (entry.getPubdate() != null){
				vh.pubDate.setVisibility(View.VISIBLE);
				vh.pubDate.setText(DateUtils.FEED_ENTRY_FORMATTER.format(entry.getPubdate()));
			}
			else
			{
				vh.pubDate.setVisibility(View.GONE);
			}
		}
		
		
	}

	
	/**
	 * Supplies the row's entryIcon view, which the base adapter hides at first and uses for
	 * thumbnails.
	 */
	public ImageView getImageView(View view) {
		return (ImageView) view.findViewById(R.id.entryIcon);
	}
	
}
