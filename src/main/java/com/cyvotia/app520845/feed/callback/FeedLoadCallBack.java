/*
 * Turns the outcome of a feed load into Android messages posted to the source activity's message
 * handler. A finished load posts one message whose id is the loaded, no-connection or generic feed
 * error id, carrying url, section, view ids and the raw result, and on success a second, status
 * text message follows it. Failures are logged and, when recordHistory is on, the previous history
 * entry is popped. The cancelled flag stops onCompleteImmediate and onMessage from posting;
 * onError posts a status text through onMessage, then an error message built from the result.
 */
package com.cyvotia.app520845.feed.callback;

import android.os.Bundle;
import android.os.Message;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.message.Messages;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.StringUtils;

public class FeedLoadCallBack implements ICallback<Feed> {
	
	private String url;
	private String section;
	
	private BaseActivity source;
	
	private int listViewId;
	private int sectionViewId;
	private int errorMessage;
	private int loadedMessage;
	
	private boolean recordHistory;
	
	/**
	 * Starts false and only cancel() changes it, to true, so a cancelled callback cannot be
	 * re-armed.
	 */
	private boolean cancelled = false;
	
	
	public FeedLoadCallBack(
			BaseActivity source,
			String url,
			String section,
			int listViewId,
			int sectionViewId,
			int loadedMessage,
			int errorMessage,
			boolean recordHistory
			){
		this.source = source;
		this.section = section;
		this.url = url;
		this.listViewId = listViewId;
		this.sectionViewId = sectionViewId;
		this.loadedMessage = loadedMessage;
		this.errorMessage = errorMessage;
		this.recordHistory = recordHistory;
	}

	/**
	 * Call to cancel this callback, so it no longer posts load or status messages
	 */
	public final void cancel(){
		cancelled = true;
	}
	
	@Override
	public void onCompleteImmediate(Feed object, Integer result) {
		if(!cancelled){
			// generic feed error message
			int msg = Messages.FEED_ERROR;
			
			// This test compares the whole code exactly, while the success test below masks it
			// first; that test runs last, so a success result always ends with loadedMessage.
			if(result.intValue() == Result.RESULT_FAIL_NO_CONNECTION){
				// connection error message
				msg = Messages.CONNECTION_ERROR;
			}
			
			if((result.intValue() & Result.MASK) == Result.SUCCESS){
				msg = loadedMessage;
			} else {
				LogSystem.getLogger().warn("Feed load failed with error [" + Result.decode(result.intValue()) + "]");
				// The history is popped only on failure; a successful load leaves it untouched.
				if(recordHistory){
					SystemManager.getInstance().getHistorySystem().popPrevious();
				}
			}
			
			// The keys url, view and section_view match what FeedLoadMessageHandler reads, and
			// section and view are also read by the error handlers.
			Bundle bndl = new Bundle();
			bndl.putString("url", url);
			bndl.putString("section", section);
			bndl.putInt("view", listViewId);
			bndl.putInt("section_view", sectionViewId);
			bndl.putInt("result", result.intValue());
			
			Message m = new Message();
			m.setData(bndl);
			m.what = msg;
			
			source.getMessageHandler().sendMessage(m);
			
			if((result.intValue() & Result.MASK) == Result.SUCCESS){
				Bundle bndl_msg = new Bundle();
				bndl_msg.putString("text", getFeedTitleText(object));
				
				m = new Message();
				m.setData(bndl_msg);
				// status text message
				m.what = Messages.STATUS_MSG;
				source.getMessageHandler().sendMessage(m);
			}
			
			
		}
	}

	@Override
	public void onCompleteUI(final Feed object, Integer result) {
		//not used
	}

	@Override
	public void onMessage(String message) {
		if(!cancelled){
			Bundle bndl_msg  = new Bundle();
			bndl_msg.putString("text", message);
			Message m = new Message();
			m.setData(bndl_msg);
			// status text message
			m.what = Messages.STATUS_MSG;
			
			source.getMessageHandler().sendMessage(m);
		}
	}
	
	@Override
	public void onError(Exception e, Integer result) {
		onMessage("Error");
		ErrorHandler.handleException(e);
		
		Message msg = new Message();
		msg.what = errorMessage;
		
		Bundle bndl = new Bundle();
		bndl.putString("text", Result.getResultDescription(source, result));
		bndl.putInt("result", result.intValue());
		bndl.putInt("view", listViewId);
		bndl.putString("section", section);
		
		msg.setData(bndl);
		source.getMessageHandler().sendMessage(msg);
	}
	
	/**
	 * Returns the section when it is non-empty, otherwise the feed title, so with an empty section
	 * f must be non-null.
	 */
	private String getFeedTitleText(Feed f){
		String txt;
		
		// Prefer the section name over the feed title
		if(!StringUtils.isEmpty(section)){
			txt = section;
		} else {
			txt = f.getTitle();
		}
		
		return txt;
	}
}
