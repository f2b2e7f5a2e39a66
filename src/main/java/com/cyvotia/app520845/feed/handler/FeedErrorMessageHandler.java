/*
 * Shows the description of the message's result code in the error view and a fixed headline in the
 * slider text, hides the slider progress and shows refresh. It then shows the error view for the
 * message's view id and section.
 */
package com.cyvotia.app520845.feed.handler;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.message.IMessageHandler;

public class FeedErrorMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(BaseActivity act, Message msg) {

		TextView slider_txt = (TextView) act.findViewById(R.id.slider_text);
		TextView content_error_txtVw = (TextView) act.findViewById(R.id.error_text);
		

		// getInt returns 0 when the key is absent, so a message without a result is described as
		// code 0.
		int code = msg.getData().getInt("result");
		int viewId = msg.getData().getInt("view");
		String secName = msg.getData().getString("section");
		
		String errorMsg = Result.getResultDescription(act, code);
		
		content_error_txtVw.setText(errorMsg);
		
		slider_txt.setText("Aw Snap!");
		
		
		View imgRefresh = act.findViewById(R.id.slider_refresh);
		View progress = act.findViewById(R.id.slider_progress);
		progress.setVisibility(View.GONE);
		imgRefresh.setVisibility(View.VISIBLE);

		SystemManager.getInstance().getViewSystem().showView(R.id.errorview, viewId, secName);

	}
}
