// Stand-in for Google Maps v1's MapView (maps add-on library, not served by any registry): a plain view
// with no tiles that keeps its centre, span and overlays and draws the overlays on a flat background.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	GeoPoint center = new GeoPoint(0, 0);
	int latitudeSpanE6 = 180000000;
	int longitudeSpanE6 = 360000000;
	private boolean builtInZoomControls;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the flag; unlike Google Maps, no zoom controls are shown.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** Flat projection: the centre is the middle of the view, the span its width and height. */
	Point toPixels(GeoPoint point) {
		long dx = (long) (point.getLongitudeE6() - center.getLongitudeE6()) * getWidth() / longitudeSpanE6;
		long dy = (long) (point.getLatitudeE6() - center.getLatitudeE6()) * getHeight() / latitudeSpanE6;
		return new Point(getWidth() / 2 + (int) dx, getHeight() / 2 - (int) dy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xdd, 0xe8, 0xd0));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
