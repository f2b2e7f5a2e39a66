// Stand-in for Google Maps v1's MapActivity (maps add-on library, not served by any registry).
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
