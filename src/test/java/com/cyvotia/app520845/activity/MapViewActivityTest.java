/*
 * Opens the map screen with lat, long and caption extras, then checks its single marker overlay
 * and the find-address menu action. A Robolectric shadow replaces Geocoder.getFromLocation with
 * one known place, so address lookups need no network and give the same answer every time. After
 * each test the shared system manager is torn down.
 */
package com.cyvotia.app520845.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.map.MapOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapViewActivityTest.KnownPlaces.class)
public class MapViewActivityTest {

	/** The phone's geocoder: one known place, found only at its own point. */
	@Implements(Geocoder.class)
	public static class KnownPlaces {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if (latitude == 51.507351 && longitude == -0.127758) {
				Address address = new Address(Locale.UK);
				address.setFeatureName("Trafalgar Square");
				address.setAddressLine(0, "Charing Cross");
				address.setLocality("London");
				found.add(address);
			}
			return found;
		}
	}

	@After
	public void tearDown() {
		SystemManager.getInstance().onDestroy(RuntimeEnvironment.getApplication());
	}

	@Test
	public void showsTheMarkerAtTheGivenPoint() {
		MapViewActivity activity = start("51.507351", "-0.127758");

		MapView map = (MapView) activity.findViewById(R.id.feed_map_view);
		assertEquals(1, map.getOverlays().size());
		MapOverlay overlay = (MapOverlay) map.getOverlays().get(0);
		assertEquals(1, overlay.size());
		GeoPoint marker = overlay.getItem(0).getPoint();
		// The values are microdegrees: 51.507351 × 1,000,000 = 51507351 and −0.127758 becomes
		// −127758.
		assertEquals(51507351, marker.getLatitudeE6());
		assertEquals(-127758, marker.getLongitudeE6());
		// The map is centred on the marker.
		assertEquals(marker, map.getMapCenter());
	}

	@Test
	public void findAddressAsksMapsForTheAddressOfTheOriginalPoint() {
		MapViewActivity activity = start("51.507351", "-0.127758");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_find_address));
		Intent maps = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The query joins the feature name, the address line and the locality with spaces.
		assertEquals("geo:0,0?q=Trafalgar Square Charing Cross London", maps.getData().toString());

		// Where the geocoder knows no address, nothing opens.
		MapViewActivity nowhere = start("10.0", "10.0");
		// 10.0, 10.0 is not the known point, so the geocoder returns an empty list.
		nowhere.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_find_address));
		assertEquals(null, shadowOf(nowhere).getNextStartedActivity());
	}

	private MapViewActivity start(String lat, String lon) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class);
		// The coordinates are passed as strings, not numbers.
		intent.putExtra("long", lon);
		intent.putExtra("lat", lat);
		intent.putExtra("caption", "London");
		return Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
	}
}
