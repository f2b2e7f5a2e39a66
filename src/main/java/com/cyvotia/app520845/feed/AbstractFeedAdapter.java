/*
 * Backs a list view with feed entries and leaves the row layout, the image view lookup and the
 * binding of text to subclasses. getView reuses rows through a ViewHolder stored as the view tag
 * and lets the subclass fill the row. It then shows a cached thumbnail or, failing that, the full
 * image. When neither is usable it asks the shared image cache to load the missing URLs, passing
 * the callback. It records each URL in requests so later redraws do not ask again until reset()
 * clears the set.
 */
package com.cyvotia.app520845.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.image.cache.ImageCacheRef;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.ui.ViewHolder;
import com.cyvotia.app520845.util.StringUtils;
import com.cyvotia.app520845.util.Vector2D;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractFeedAdapter<C extends ICallback<ImageCacheRef>> extends BaseAdapter {
	
	
	private LayoutInflater inflater;
	private List<Entity> entries;
	
	private boolean canReload = true;
	private boolean pendingReload = false;

	private Feed feed;
	private String url;
	
	/**
	 * URLs already handed to the image cache for loading; entries are removed only by reset() or
	 * when a cached bitmap turns out to be recycled.
	 */
	private Set<String> requests = null;
	
	private C callback;
	protected Context context;

	public AbstractFeedAdapter(Context context, C callback){
		inflater = LayoutInflater.from(context);
		this.callback = callback;
		requests = new TreeSet<String>();
		this.context = context;
	}


	public final List<Entity> getEntries() {
		return entries;
	}

	public final void setEntries(List<Entity> entries) {
		this.entries = entries;
	}

	public int getCount() {
		return entries == null ? 0 : entries.size();
	}

	public Object getItem(int i) {
		return entries == null ? null : entries.get(i);
	}

	public long getItemId(int i) {
		return i;
	}
	
	public void reset(){
		LogSystem.getLogger().info("Adapter reset");
		if (requests != null) requests.clear();
	}
	
	/**
	 * Requires entries to be set, unlike getCount and getItem, which tolerate null.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		Entity entry = entries.get(position);
		ViewHolder vh = null;
		
		if (null == convertView){
			convertView = createView(inflater);
			vh = new ViewHolder();
			initViewHolder(convertView, vh);
			vh.imageView = getImageView(convertView);		
			vh.imageView.setVisibility(View.GONE);
			convertView.setTag(vh);	
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.entry = entry;
		
		// A failure in the subclass binding is reported but does not stop the image handling
		// below.
		try {
			updateViewHolder(convertView, vh, entry);
		} catch (Exception e){
			ErrorHandler.handleException(e);
		}
		
        String thumbUrl = entry.getThumbnailUrl();
        String imageUrl = entry.getImageUrl();
        
        ImageCacheRef iref = null;
        if (!StringUtils.isNull(thumbUrl)){
        	LogSystem.getLogger().debug("Feed entry has thumbnail ["+thumbUrl+"]");
        	iref = getImageForList(thumbUrl);
        } 
        
        if (iref == null && !StringUtils.isNull(imageUrl)){
        	LogSystem.getLogger().debug("Feed entry has image ["+imageUrl+"]");
        	iref = getImageForList(imageUrl);
        }
       
     
        // A recycled row may still show the previous entry's picture, so it is cleared and hidden
        // before deciding what to show.
        vh.imageView.setImageBitmap(null);
        vh.imageView.setVisibility(View.GONE);				
		
		if (iref != null){
			vh.imageView.setImageDrawable(iref.getThumbnail());
			vh.imageView.setVisibility(View.VISIBLE);
			
		} else {
			// Both URLs are requested when neither gave a usable image, each at most once while it
			// stays in requests.
			if (!StringUtils.isEmpty(thumbUrl) && !requests.contains(thumbUrl)) {
				LogSystem.getLogger().debug("No image for [" + thumbUrl + "]. Requesting...");
				requests.add(thumbUrl);
				SystemManager.getInstance().getCacheSystem().getImageCache().get(
						thumbUrl, callback);
			}
			if (!StringUtils.isEmpty(imageUrl) && !requests.contains(imageUrl)) {
				LogSystem.getLogger().debug("No image for [" + imageUrl + "]. Requesting...");
				requests.add(imageUrl);
				SystemManager.getInstance().getCacheSystem().getImageCache().get(
						imageUrl, callback);
			}
		}
		
		return convertView;
	}

	/**
	 * Returns the cached image only if its bitmap is not recycled and its original width plus
	 * height is at least 100. For example, 40 by 50 sums to 90 and is rejected, so getView falls
	 * back to the full image; 60 by 60 sums to 120 and is shown.
	 */
	protected ImageCacheRef getImageForList(String url) {
		ImageCacheRef imageRef = SystemManager.getInstance().getCacheSystem().getImageCache()
				.get(url);
		
		boolean okToDisplay = true;
		
		// A recycled bitmap cannot be drawn, so it is not returned and its URL is dropped from
		// requests to allow it to be fetched again.
		if (imageRef != null && imageRef.getThumbnail() != null){
			if (imageRef.getThumbnail().isRecycled()){
				requests.remove(url);
				okToDisplay = false;
				imageRef = null;
			}
		}  
		
		if (okToDisplay && imageRef != null){
		    Vector2D dim = imageRef.getOriginalDimensions();
		
		    int dimensionSum = dim.x+dim.y;
		    
		    okToDisplay = (dimensionSum >= 100);
		    
		    if (!okToDisplay){
			    LogSystem.getLogger().debug("image is too small ["+dimensionSum+"], ");
		        imageRef = null;
		    } 
		}
		
		return imageRef;
	}

	/**
	 * The adapter itself never reads these flags. Only subclasses can change canReload, while
	 * callers outside set and clear the pending mark.
	 */
	public final synchronized boolean isCanReload() {
		return canReload;
	}

	protected final synchronized void setCanReload(boolean canReload) {
		this.canReload = canReload;
	}
	
	public synchronized void markReloadPending(){
		pendingReload = true;
		
	}
	
	public synchronized void clearReloadPending(){
		pendingReload = false;
		
	}
	
	public boolean isPendingReload(){
		return pendingReload;
	}

	public final Feed getFeed() {
		return feed;
	}

	public final void setFeed(Feed feed) {
		this.feed = feed;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public abstract View createView(LayoutInflater inflater);
	
	public abstract ImageView getImageView(View view);
	
	public abstract void initViewHolder(View view, ViewHolder vh);
	
	public abstract void updateViewHolder(View view, ViewHolder vh, Entity entry);

	
}
