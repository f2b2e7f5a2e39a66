package com.cyvotia.app520845.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.cyvotia.app520845.socialize.SocializeUtils;

/**
 * Base for the app's activities: no title bar, Socialize lifecycle hooks, and a Handler that
 * routes messages to handleThreadMessage on the thread that built it.
 */
public class BaseActivity extends Activity {

	/**
	 * Class to process thread messages
	 */
	protected final Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleThreadMessage(msg);
		}
	};
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before any setContentView in a subclass, so subclasses
		// call super.onCreate first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		SocializeUtils.onCreate(this, savedInstanceState);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    SocializeUtils.onPause(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    SocializeUtils.onResume(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
	    SocializeUtils.onDestroy(this);
		super.onDestroy();
	}

	/**
	 * Thread messages get passed down here
	 * @param msg - the message
	 */
	protected void handleThreadMessage(Message msg) {

	}
	
	/**
	 * Background work posts to this Handler so that results are handled on the UI thread.
	 */
	public final Handler getMessageHandler() {
		return m_Handler;
	}
	
}
