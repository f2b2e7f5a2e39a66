/*
 * Keeps the added items in a list and hands them to the maps library's ItemizedOverlay, which
 * reads them back through size and createItem.
 */
package com.cyvotia.app520845.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay that shows the given marker at each added item's point.
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public MapOverlay(Drawable defaultMarker) {
		// boundCenterBottom sets the marker's bounds so that the bottom center of the image sits
		// on each item's point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate makes ItemizedOverlay read size and createItem again; an item added without it
		// would not be drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
