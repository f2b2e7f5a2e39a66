/*
 * Lets Socialize open an entity whose metadata holds a feed URL and whose key holds an entry URL.
 * canLoad checks that the feed store holds both that feed and that entry, and loadEntity opens
 * WebViewActivity with them.
 */
package com.cyvotia.app520845.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.WebViewActivity;
import com.cyvotia.app520845.feed.IFeedStore;
import com.cyvotia.app520845.feed.components.Feed;
import com.socialize.entity.Entity;
import com.socialize.ui.SocializeEntityLoader;
import com.cyvotia.app520845.util.StringUtils;

public class CyvoTiaEntityLoader implements SocializeEntityLoader {

	@Override
	public boolean canLoad(Context context, Entity entity) {
		boolean canLoad = false;
		
		// Empty metadata returns false without querying the store.
		if(!StringUtils.isEmpty(entity.getMetaData())) {
			IFeedStore feedStore = SystemManager.getInstance().getFeedSystem().getFeedStore();
			Feed feed = feedStore.getFeedShallow(entity.getMetaData());
			
			// The entry is looked up under the stored feed's URL, not the raw metadata.
			canLoad = feed != null && feedStore.getFeedEntry(feed.getUrl(), entity.getKey()) != null; 
		}
		
		return canLoad;
	}

	@Override
	public void loadEntity(Activity context, Entity entity) {
		Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", entity.getMetaData());
        intent.putExtra("entry_url", entity.getKey());
        intent.putExtra("caption", entity.getDisplayName());
        context.startActivity(intent);
	}

}
