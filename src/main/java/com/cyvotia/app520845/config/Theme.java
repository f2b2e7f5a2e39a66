/*
 * Holds the colours and header settings that style the app, with plain getters and setters, and
 * applies the title header to an activity. Feed rows read the description colours from it. apply()
 * shows a header image, a coloured title text, or a fullscreen window with no header, depending on
 * orientation and hasHeader.
 */
package com.cyvotia.app520845.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app520845.R;

public class Theme {

	private int headerBGColor = Color.WHITE;
	private int sectionHeaderBGColor = Color.WHITE;
	private int headerTitleColor = Color.BLACK;
	private int descriptionColor = Color.BLACK;
	private int descriptionTitleColor = Color.BLACK;
	
	/**
	 * Kept apart from descriptionTitleColor as a hex string; setting one does not update the
	 * other, so both must be set to stay in step.
	 */
	private String descriptionTitleColorHTMLRGB="#000000";
	
	
	private boolean hasHeader = false;
	private String headerImageUrl;

	public final int getHeaderBGColor() {
		return headerBGColor;
	}

	public final void setHeaderBGColor(int headerBGColor) {
		this.headerBGColor = headerBGColor;
	}

	public final int getSectionHeaderBGColor() {
		return sectionHeaderBGColor;
	}

	public final void setSectionHeaderBGColor(int sectionHeaderBGColor) {
		this.sectionHeaderBGColor = sectionHeaderBGColor;
	}

	public final int getHeaderTitleColor() {
		return headerTitleColor;
	}

	public final void setHeaderTitleColor(int headerTitleColor) {
		this.headerTitleColor = headerTitleColor;
	}

	public final int getDescriptionColor() {
		return descriptionColor;
	}

	public final void setDescriptionColor(int descriptionColor) {
		this.descriptionColor = descriptionColor;
	}

	public final int getDescriptionTitleColor() {
		return descriptionTitleColor;
	}

	public final void setDescriptionTitleColor(int descriptionTitleColor) {
		this.descriptionTitleColor = descriptionTitleColor;
	}

	public final String getDescriptionTitleColorHTMLRGB() {
		return descriptionTitleColorHTMLRGB;
	}

	public final void setDescriptionTitleColorHTMLRGB(
			String descriptionTitleColorHTMLRGB) {
		this.descriptionTitleColorHTMLRGB = descriptionTitleColorHTMLRGB;
	}

	public final boolean isHasHeader() {
		return hasHeader;
	}

	public final void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public final String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public final void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}
	
	/**
	 * Requires the activity's layout to contain titletext and titleimage, since both are used
	 * without null checks. Landscape takes precedence over hasHeader: a landscape activity loses
	 * both header views and goes fullscreen. In portrait, hasHeader shows the bundled header
	 * drawable, not headerImageUrl; otherwise appName is shown on a headerBGColor background.
	 */
	public final void apply(Activity act, String appName){
    	TextView tv = (TextView)act.findViewById(R.id.titletext);
    	ImageView iv = (ImageView)act.findViewById(R.id.titleimage);
    	
    	if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		iv.setVisibility(View.GONE);
    		tv.setVisibility(View.GONE);
    		Window w = act.getWindow(); 
    		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		
    	} else if (hasHeader){
	    	tv.setVisibility(View.GONE);
	    	iv.setImageResource(R.drawable.header);
	    	iv.setVisibility(View.VISIBLE);
    	} else {
    		iv.setVisibility(View.GONE);
    		tv.setVisibility(View.VISIBLE);
    		tv.setText(appName);
    		tv.setBackgroundColor(headerBGColor);
    	}
    }
	
}
