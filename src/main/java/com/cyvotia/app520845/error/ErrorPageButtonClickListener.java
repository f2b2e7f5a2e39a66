package com.cyvotia.app520845.error;

import android.view.View;
import android.widget.TextView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.BaseActivity;

/**
 * The event listener attached to the button on the error page. 
 * When clicked, it returns the user back to the page before the
 * error page.  If there is no page prior, the home / feed page is
 * displayed.
 * 
 *
 */
public class ErrorPageButtonClickListener implements View.OnClickListener
{

	private BaseActivity context;
	/**
	 * 
	 * @param context Activity requires a context. 
	 */
	public ErrorPageButtonClickListener(BaseActivity context)
	{
		this.context = context;
	}
	public void onClick(View v)
	{
		//check to see if there is a page previous to this one to show
		if(!SystemManager.getInstance().getHistorySystem().sneakPrevious(this.context)) //if not, 
		{
			//display the first/home feed page
			int targetView = R.id.feedview;
			View view = SystemManager.getInstance().getViewSystem().getView(R.id.errorview);
			// The error view's tag, when set, is an Object array whose first item is the target
			// view id and whose optional second item is the text for the slider.
			if(view != null && view.getTag() != null)
			{
				Object[] objects = (Object[])view.getTag();
				targetView = (Integer)objects[0];
				if(objects.length > 1){
					String sectionName = (String)objects[1];
					TextView txt = (TextView)context.findViewById(R.id.slider_text);
					txt.setText(sectionName);
				}
			}
			SystemManager.getInstance().getViewSystem().showView(targetView);
		}
	}

}
