/*
 * Background task that trims stored feed entries to the configured max.entries limit, defaulting
 * to 100, using the first Context passed to execute; SQL failures are reported through
 * ErrorHandler.
 */
package com.cyvotia.app520845.feed;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.error.ErrorHandler;

import java.sql.SQLException;

public class FeedEntityPurgerTask extends AsyncTask<Context, Void, Void> {

	@Override
	protected Void doInBackground(Context... args) {
		try {
			FeedEntryPurger fep = new FeedEntryPurger(args[0]);
			int max = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("max.entries", 100);
			fep.purge(max);
		} catch (SQLException e){
			ErrorHandler.handleException(e);
		}
		return null;
	}


}
