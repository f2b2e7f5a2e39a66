/*
 * Hides the slider progress, shows the refresh control and opens an error dialog with the
 * message's text value, which is null if that key is absent.
 */
package com.cyvotia.app520845.feed.handler;

import android.os.Message;
import android.view.View;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.message.IMessageHandler;
import com.cyvotia.app520845.util.DialogUtils;

public class FeedReloadErrorMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(BaseActivity act, Message msg) {

		View imgRefresh = act.findViewById(R.id.slider_refresh);
		View progress = act.findViewById(R.id.slider_progress);
		progress.setVisibility(View.GONE);
		imgRefresh.setVisibility(View.VISIBLE);
		
		String txt = msg.getData().getString("text");
		DialogUtils.errorDialog(act, txt);
		
	}
}
