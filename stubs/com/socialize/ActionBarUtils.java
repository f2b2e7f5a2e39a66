// Stand-in for Socialize's ActionBarUtils (social library, not served by any registry); gives the page without a social bar.
package com.socialize;

import android.app.Activity;
import android.view.View;

import com.socialize.entity.Entity;
import com.socialize.ui.actionbar.ActionBarOptions;

public class ActionBarUtils {

	public static View showActionBar(Activity parent, int layoutId, Entity entity, ActionBarOptions options, Object listener) {
		return parent.getLayoutInflater().inflate(layoutId, null);
	}
}
