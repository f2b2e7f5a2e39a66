// Stand-in for Socialize's SocializeEntityLoader interface (social library, not served by any registry).
package com.socialize.ui;

import android.app.Activity;
import android.content.Context;

import com.socialize.entity.Entity;

public interface SocializeEntityLoader {

	boolean canLoad(Context context, Entity entity);

	void loadEntity(Activity activity, Entity entity);
}
