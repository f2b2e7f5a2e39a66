/*
 * Switches the activity's main ViewFlipper between content views and maps section type names to
 * view ids. Create needs an Activity context and succeeds only if it finds the flipper. showView
 * looks up a child by id, can tag it with parameters, and displays it with fade animations.
 */
package com.cyvotia.app520845.systems;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.cyvotia.app520845.R;

import java.util.Map;
import java.util.TreeMap;

public class ViewSystem extends BaseSystem {
	public static final int MESSAGE_POSTAGE = -101;
	public static final int PHONEGAP = -100;
	
	public static final int ALBUM = R.id.albumview;
	public static final int FEED = R.id.feedview;
	public static final int LOADING = R.id.loaderview;
	public static final int FEED_ERROR = R.id.errorview;
	
	private static final Map<String, Integer> sectionMap = new TreeMap<String, Integer>();
	
	static {
		sectionMap.put("album", ALBUM);
		sectionMap.put("rss", FEED);
		sectionMap.put("message", MESSAGE_POSTAGE);
		// phonegap
		sectionMap.put("html", PHONEGAP);
	}
	
	private ViewFlipper flipper;
	private Activity context;
	
	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		boolean retval = false;
		if ( context instanceof Activity ) {
			this.context = (Activity)context;
			flipper = (ViewFlipper)this.context.findViewById(R.id.main_content_flipper);
			if ( flipper != null ) {
				flipper.setInAnimation(context, android.R.anim.fade_in);
				flipper.setOutAnimation( context, android.R.anim.fade_out);
			}
			retval = ( flipper != null );
		}
		
		return retval;
	}
	
	public final View showView( int viewId ) {
		// The null is cast to Object[] so that params arrives as null rather than as an array
		// holding one null, which leaves the view's tag untouched.
		return showView(viewId, (Object[]) null);
	}
	
	public final View showView( int viewId, Object... params ) { 
		assertFlipper();
		final View v = getView(viewId); 
		if ( params != null ) {
			v.setTag(params);
		}
		int index = flipper.indexOfChild(v);
		LogSystem.getLogger().info("Showing view " + viewId + " at index " + index);
		flipper.setDisplayedChild(index);
		return v;
	}
	
	public final View getView(int viewId) {
		assertFlipper();
		return flipper.findViewById(viewId);
	}
	
	public final int getViewForType(String type) {
		int retval = FEED;
		// A null or unmapped type falls back to FEED. For example, "html" gives PHONEGAP, while
		// "video" gives FEED.
		if ( type != null && sectionMap.containsKey(type) ) {
			retval = sectionMap.get(type);
		}
		
		return retval;
	}
	
	private final void assertFlipper() {
		// When create kept an Activity but found no flipper, this retries the lookup on each use.
		if ( flipper == null && context != null ) {
			flipper = (ViewFlipper)context.findViewById(R.id.main_content_flipper);
		}
	}
	
	public final ViewFlipper getFlipper() {
		return flipper;
	}
}
