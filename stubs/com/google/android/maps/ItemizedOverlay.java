// Stand-in for Google Maps v1's ItemizedOverlay (maps add-on library, not served by any registry);
// draws the marker of each item at its point on the MapView stand-in.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Places the drawable so that the bottom centre of it is the point of the item. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
