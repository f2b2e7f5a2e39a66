package com.cyvotia.app520845.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

	@After
	public void tearDown() {
		SystemManager.getInstance().onDestroy(RuntimeEnvironment.getApplication());
	}

	@Test
	public void showsTheMarkerAtTheGivenPoint() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class);
		intent.putExtra("long", "-0.127758");
		intent.putExtra("lat", "51.507351");
		intent.putExtra("caption", "London");
		MapViewActivity activity = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();

		MapView map = (MapView) activity.findViewById(R.id.feed_map_view);
		assertEquals(1, map.getOverlays().size());
		MapOverlay overlay = (MapOverlay) map.getOverlays().get(0);
		assertEquals(1, overlay.size());
		GeoPoint marker = overlay.getItem(0).getPoint();
		assertEquals(51507351, marker.getLatitudeE6());
		assertEquals(-127758, marker.getLongitudeE6());
		// The map is centred on the marker.
		assertEquals(marker, map.getMapCenter());
	}
}
