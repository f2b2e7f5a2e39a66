// Stand-in for Google Maps v1's MapController (maps add-on library, not served by any registry).
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Moves at once, unlike Google Maps, which animates the pan.
	 */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.latitudeSpanE6 = latSpanE6;
		mapView.longitudeSpanE6 = lonSpanE6;
		mapView.invalidate();
	}
}
