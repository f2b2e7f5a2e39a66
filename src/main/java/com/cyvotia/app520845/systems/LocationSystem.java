package com.cyvotia.app520845.systems;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's last known location.
 */
public class LocationSystem extends BaseSystem {

	private LocationManager locationManager;

	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		// getLocation needs this to have run first, or locationManager is still null.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return true;
	}

	/**
	 * The last fix of the first enabled provider that has one, or null.
	 */
	public Location getLocation() {
		// Only enabled providers are asked. The first one in the list's order with a fix wins,
		// even when another provider's fix is newer.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}
}
