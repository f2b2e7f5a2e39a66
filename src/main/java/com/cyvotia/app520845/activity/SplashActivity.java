/*
 * Starts the app's subsystems, then either goes straight to the login or main screen or shows a
 * splash layout while the first feed preloads. In the splash case, the feed load and a daemon
 * SplashTimer thread race each other. The load's CancelableLoadCallback posts a message that
 * handleThreadMessage receives, while the timer polls until the configured maximum time passes.
 * Whichever side wins complete() first calls goToStart; the timer side also cancels the load and
 * marks the callback cancelled. Any exception during startup goes to ErrorHandler and still
 * navigates immediately.
 */
package com.cyvotia.app520845.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.UiExtra;
import com.cyvotia.app520845.config.Section;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.IFeedStore;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.history.HistoryLocation;
import com.cyvotia.app520845.login.LoginActivity;
import com.cyvotia.app520845.message.Messages;
import com.cyvotia.app520845.systems.FeedSystem;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.StringUtils;

public class SplashActivity extends BaseActivity{

    /**
     * Read by the timer thread while it polls; set through complete() by whichever of the UI
     * thread and the timer thread navigates first.
     */
    private volatile boolean callbackComplete = false; 
	/**
	 * Set only on the splash path, just before the load begins; the timer measures the maximum
	 * against it and the message handler measures the minimum against it.
	 */
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		callbackComplete = false;

		try {
			
			// Each subsystem is initialized with this activity before any is used below; an
			// exception from any of them jumps to the catch, which still navigates onward.
			SystemManager.getInstance().getLogSystem().onCreate(this);
			SystemManager.getInstance().getConfigSystem().onCreate(this);
			SystemManager.getInstance().getHistorySystem().onCreate(this);
			SystemManager.getInstance().getStorageSystem().onCreate(this);
			SystemManager.getInstance().getCacheSystem().onCreate(this);
			SystemManager.getInstance().getORMSystem().onCreate(this);
			SystemManager.getInstance().getFeedSystem().onCreate(this);
			
			LogSystem.getLogger().info("Splash Activity Starting");
			
		    getWindow().setWindowAnimations(0);
			
			String splashUrl = SystemManager.getInstance().getConfigSystem().getAppConfig().getSplashUrl();
			
	
			// When StringUtils.isNull reports no splash URL, no layout is shown and no feed is
			// preloaded.
			if(!StringUtils.isNull(splashUrl)){
				setContentView(R.layout.splash_screen);

				startTime = System.currentTimeMillis();

				// Upper bound on splash time in ms, defaulting to 5000 when the property is
				// absent.
				int maxTime = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("splash.max.ms", 5000);
				
				// The feed to preload is the last history location's URL, or the home section's
				// URL when getLast returns null.
				HistoryLocation location = SystemManager.getInstance().getHistorySystem().getLast();
				String url = null; 
		        if(location != null){
		        	url = location.url;
		        }
		        else{
		        	Section homeSection = SystemManager.getInstance().getConfigSystem().getAppConfig().getHomeSection();
		        	url = homeSection.getUrl();
		        }
				
				// The same callback instance goes to the timer, so the timer can set its cancelled
				// flag.
				CancelableLoadCallback callback = new CancelableLoadCallback();
				SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, callback);
				
				SplashTimer timer = new SplashTimer(maxTime, callback);
				// A daemon thread does not keep the process alive if the activity goes away while
				// it is polling.
				timer.setDaemon(true);
				timer.start();
			}	
			else{
				goToStart();
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			goToStart();
		}
		
	}
	
	
	private void goToStart(){
		
		LogSystem.getLogger().info("Splash screen going to main...");
		
		// The login flag picks LoginActivity, given the configured login URL as an extra, or
		// MainActivity otherwise.
		boolean login = SystemManager.getInstance().getConfigSystem().getAppConfig().getLogin();

		
		if(login){
			String loginUrl = SystemManager.getInstance().getConfigSystem().getAppConfig().getLoginUrl();
			
			Intent intentToPass = new Intent(this, LoginActivity.class);
			intentToPass.putExtra(UiExtra.URL, loginUrl);
			intentToPass.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentToPass);			
			// finish removes the splash from the back stack, and overridePendingTransition(0, 0)
			// suppresses the transition animation on both branches.
			finish();
			overridePendingTransition(0, 0); 
		}
		else{
			Intent i = new Intent(this, MainActivity.class);
	
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
			overridePendingTransition(0, 0); 
		}		
		
	}
	
	@Override
	protected void handleThreadMessage(Message msg) {
			


		// 10001 is the feed-loaded message posted by CancelableLoadCallback. complete() is called
		// first so the timer thread stops polling and does not navigate a second time, and so a
		// message that comes after the timer navigated is ignored.
		if(msg.what == Messages.FEED_LOADED && complete()){

			try{
				// Lower bound on splash time, default 3000 ms. For example, a feed that loads 1200
				// ms after startTime makes this thread sleep 1800 ms before navigating.
				int minTime = SystemManager.getInstance()
				.getConfigSystem().getSysConfig().getIntProperty("splash.min.ms", 3000);

				long current = System.currentTimeMillis();

				long diff = current - startTime;

				if(diff<minTime){
					try {
						Thread.sleep(minTime-diff);
					} catch (InterruptedException e) {
						//Do nothing
					}
				}
			}
			catch (Exception e) {
				ErrorHandler.handleException(e);
			}
			finally{
				// Navigation happens in finally, so a failed config lookup or sleep still leaves
				// the splash.
				goToStart();
			}
			
		}
		
	}
	
	/**
	 * Marks the splash as done; true only for the first caller, which then navigates.
	 */
	private synchronized boolean complete() {
		boolean first = !callbackComplete;
		callbackComplete = true;
		return first;
	}

	/**
	 * Polls every 100 ms until either the maximum time has passed or callbackComplete is set.
	 */
	private final class SplashTimer extends Thread{

		int maxTime; 
		CancelableLoadCallback callback;
		
		public SplashTimer(int maxTime,CancelableLoadCallback callback) {
			this.maxTime = maxTime;
			this.callback = callback;
		}
		
		
		public void run() {

			long updated = System.currentTimeMillis();
			
			// With maxTime 5000, this loop runs roughly 50 times at most. An interrupted sleep
			// skips the time update, so the loop simply checks again.
			while((updated - startTime < maxTime) && !callbackComplete){
				try {
					Thread.sleep(100);
					updated = System.currentTimeMillis();
				} catch (InterruptedException e) {
					//Do nothing
				}
			}
			
			// complete() fails when the load completed first, so only one thread navigates.
			if(complete()){
				
				FeedSystem feedSystem = SystemManager.getInstance().getFeedSystem();
				
				// Either the feed system or its store may be absent; in that case there is no load
				// to cancel, and navigation still follows.
				if(feedSystem == null){
					//do nothing
				}
				else {
					IFeedStore feedStore = feedSystem.getFeedStore();
					if(feedStore == null){
						//do nothing
					}
					else{
						//cancel the last feed load
						feedStore.cancelLast();						
					}
				}
								

				// A load that finishes after this point posts no message, because onCompleteUI
				// checks this flag.
				callback.cancelled = true;				
				
				goToStart();
			}
		}		
	}
	
    /**
     * Only onCompleteUI drives navigation. A load error is passed to ErrorHandler and nothing
     * else, so the timer navigates once maxTime expires.
     */
    private class CancelableLoadCallback implements ICallback<Feed>{

		boolean cancelled = false;
		
		public void onCompleteUI(Feed object, Integer msgCode) {
			if(!cancelled)
				getMessageHandler().sendEmptyMessage(Messages.FEED_LOADED);
		}

		public void onMessage(String message) {
			//Do nothing, not used
		}

		public void onError(Exception e, Integer msgCode) {
			
			// onMessage does nothing, so this call has no effect.
			onMessage("Error");
			
			ErrorHandler.handleException(e);
		}

		public void onCompleteImmediate(Feed object, Integer msgCode) {
			// do nothing
			
		}
    }

}
