/*
 * Launch step that opens a feed entry in WebViewActivity. It shows a loading screen, starts
 * SystemManager and its ORM system, and copies every incoming extra into an intent for
 * WebViewActivity, filling in "entry_url" from "id" when only the id was given. The feed named by
 * the "url" extra is then requested from the feed store, and only the onCompleteUI callback starts
 * WebViewActivity and finishes this one without animation. If setup throws, the error is reported
 * and the audio service is bound, released and unbound.
 */
package com.cyvotia.app520845.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.media.audio.AudioServiceClient;

public class FeedLaunchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  try {

			  setContentView(R.layout.loading_screen); 
			  
			  getWindow().setWindowAnimations(0);
	          SystemManager.getInstance().onCreate(this);	
	          SystemManager.getInstance().getORMSystem().onCreate(this);
	      
	          final Intent intent = new Intent(this, WebViewActivity.class);
	          intent.putExtras(getIntent().getExtras());
	          intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

	          // in case the caller provided a blog entry id, instead
	          // of a url  
		      String entryUrlFromId = getIntent().getExtras().getString("id");
		      String entryUrl = getIntent().getExtras().getString("entry_url");
		      	
		      // An explicit entry_url always wins; the id is copied into entry_url only when
		      // entry_url is absent.
		      if(entryUrl == null && entryUrlFromId != null) {		    	 		    	  
		    	  intent.putExtra("entry_url", entryUrlFromId);
		      }
		      
			  String url = getIntent().getExtras().getString("url");

			  // Only onCompleteUI moves on, so after onError the activity stays on the loading
			  // screen.
			  SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, new ICallback<Feed>() {	
					public void onMessage(String msg) {
						
					}

					public void onCompleteImmediate(Feed object, Integer messageType) {
						
					}

					public void onCompleteUI(Feed object, Integer messageType) {
						startActivity(intent);
				    	finish();
				    	// Called after finish() with zero animations, so this screen closes with
				    	// no exit transition.
				    	overridePendingTransition(0, 0);
					}

					public void onError(Exception ex, Integer messageType) {
						onMessage("Error");
						ErrorHandler.handleException(ex);
					}					
				});
			
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
			// The nested try keeps a failure while releasing audio from escaping onCreate.
			try	{
	  			AudioServiceClient client = new AudioServiceClient();	 
				client.doBindService();
				client.release();
				client.doUnbindService();
		  	} catch (Exception ex2) {
				ErrorHandler.handleException(ex2);
		  	}
		}
		
	}
	
	
}
