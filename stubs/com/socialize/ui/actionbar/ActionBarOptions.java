// Stand-in for Socialize's ActionBarOptions (social library, not served by any registry).
package com.socialize.ui.actionbar;

public class ActionBarOptions {

	private boolean addScrollView = true;

	public void setAddScrollView(boolean addScrollView) {
		this.addScrollView = addScrollView;
	}
}
