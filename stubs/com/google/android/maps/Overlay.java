// Stand-in for Google Maps v1's Overlay (maps add-on library, not served by any registry).
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
