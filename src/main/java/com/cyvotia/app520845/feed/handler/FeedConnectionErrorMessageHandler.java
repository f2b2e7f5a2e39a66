/*
 * Puts a fixed no-connection text into both the error view and the slider text, hides the slider
 * progress and shows the refresh control, then asks the view system to show the error view for the
 * message's view id and section. Every view it looks up is used without a null check, so each must
 * exist in the activity layout.
 */
package com.cyvotia.app520845.feed.handler;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.message.IMessageHandler;

public class FeedConnectionErrorMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(BaseActivity act, Message msg) {

		TextView slider_txt = (TextView) act.findViewById(R.id.slider_text);
		TextView content_error_txtVw = (TextView) act.findViewById(R.id.error_text);
		

		int viewId = msg.getData().getInt("view");
		String secName = msg.getData().getString("section");
		
		String errorMsg = "No Internet Connection";
		
		content_error_txtVw.setText(errorMsg);
		
		slider_txt.setText(errorMsg);
		
		
		View imgRefresh = act.findViewById(R.id.slider_refresh);
		View progress = act.findViewById(R.id.slider_progress);
		progress.setVisibility(View.GONE);
		imgRefresh.setVisibility(View.VISIBLE);

		SystemManager.getInstance().getViewSystem().showView(R.id.errorview, viewId, secName);

	}
}
