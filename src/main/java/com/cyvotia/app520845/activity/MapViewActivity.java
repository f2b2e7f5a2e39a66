/*
 * Shows one location on a Google Maps MapView from the "lat", "long" and "caption" string extras,
 * marked by a single MapOverlay item. The coordinates are also kept in degrees for the menu's
 * find-address action. That action reverse-geocodes them to one address and opens it with an
 * ACTION_VIEW geo: intent. The activity finishes when that launched activity returns.
 */
package com.cyvotia.app520845.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.map.MapOverlay;
import com.cyvotia.app520845.util.GeoUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Map activity which lets a user interact with the GoogleMaps SDK.
 * 
 */
public class MapViewActivity extends MapActivity
{
	
	/**
	 * Request code for the map launch; onActivityResult matches it to finish this activity.
	 */
	public final static int GOOGLE_MAP_VIEW = 9000;
	
    //Remember the lat and long for getting the address for GEO.
    private double originalLong;
    /**
     * Kept in plain degrees because Geocoder.getFromLocation takes degrees, while the map needs
     * microdegrees.
     */
    private double originalLat; 

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle bundle)
    {

        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.feed_map_view);
        final MapView mapView = (MapView) findViewById(R.id.feed_map_view);
        mapView.setBuiltInZoomControls(true);

        final String mapLong = this.getIntent().getExtras().getString("long");
        final String mapLat = this.getIntent().getExtras().getString("lat");
        final String caption = this.getIntent().getExtras().getString("caption");

        // A missing extra throws NullPointerException and a non-numeric one throws
        // NumberFormatException; neither is caught.
        originalLong = Double.parseDouble(mapLong);
        originalLat = Double.parseDouble(mapLat);

        // GeoPoint takes microdegrees as ints: a latitude of 51.5 becomes 51500000, and a
        // longitude of -0.1275 becomes -127500. intValue() truncates toward zero.
        final Double geoLongitude = originalLong * 1E6;
        final Double geoLatitude = originalLat * 1E6;

        final GeoPoint point = new GeoPoint(geoLatitude.intValue(), geoLongitude.intValue());

        final List<Overlay> mapOverlays = mapView.getOverlays();
        final Drawable drawable = this.getResources().getDrawable(R.drawable.maps_icon);

        final MapOverlay itemizedoverlay = new MapOverlay(drawable);

        // The caption serves as both the item's title and its snippet.
        final OverlayItem overlayitem = new OverlayItem(point, caption, caption);
        final MapController mc = mapView.getController();
        mc.animateTo(point);

        // The span is in microdegrees, so 10000 asks for about 0.01 degrees of latitude and
        // longitude around the point.
        mc.zoomToSpan(10000, 10000);

        itemizedoverlay.addOverlay(overlayitem);
        // The overlay receives its item before it is added to the map's overlay list.
        mapOverlays.add(itemizedoverlay);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_context_menu, menu);
        
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
      	// Only the find-address item is handled; any other id returns false.
      	boolean handled = false;
      	 
    	switch(item.getItemId()) {
      	
    	    case R.id.mnu_find_address:
    	        
    	        Geocoder coder = new Geocoder(this, Locale.getDefault());
    	        try {
                    // At most one address is requested. An empty result launches nothing, yet the
                    // item still counts as handled. An IOException, for example when the geocoding
                    // service cannot be reached, is reported.
                    List<Address> addresses = coder.getFromLocation(originalLat, originalLong, 1);
                    if(addresses.size() > 0) {               
                        Address addr = addresses.get(0);                        
                       
                        // A geo: URI at 0,0 with a q= query asks the map app to search for the
                        // address text rather than the coordinates.
                        String addString = "geo:0,0?q=" + GeoUtils.getAddressForMaps(addr);
                        final Uri geoUri = Uri.parse(addString);
                        final Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);            
                        startActivityForResult(mapCall, GOOGLE_MAP_VIEW);        
                    }
                } catch (IOException e) {
                	ErrorHandler.handleException(e);
                }                
                                     
    	        handled = true;
    	        break;
    	}
    	
    	return handled;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(requestCode == GOOGLE_MAP_VIEW) {
    		// Any result for the map request finishes this activity, whatever the result code, so
    		// Back from the map app does not return here.
    		finish();
    	}
    }
}
